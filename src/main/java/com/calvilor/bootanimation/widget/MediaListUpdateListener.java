/*
 * Once an adapter is set, restarts the list's refreshTimer under AppPaths.LOCK on every progress
 * report, so a burst of reports yields one refresh after the timer runs out. Without an adapter,
 * reports are dropped.
 */
package com.calvilor.bootanimation.widget;

import com.calvilor.bootanimation.async.ProgressListener;
import com.calvilor.bootanimation.util.AppPaths;

final class MediaListUpdateListener implements ProgressListener {
	final MediaListView listView;

	private MediaListUpdateListener(final MediaListView medialistview) {
		listView = medialistview;
	}

	MediaListUpdateListener(final MediaListView medialistview, final byte ignored) {
		this(medialistview);
	}

	@Override
	public final void onProgress(final float progress) {
		if (listView.mediaAdapter != null) {
			synchronized (AppPaths.LOCK) {
				listView.refreshTimer.cancel();
				listView.refreshTimer.start();
			}
		}
	}

}
