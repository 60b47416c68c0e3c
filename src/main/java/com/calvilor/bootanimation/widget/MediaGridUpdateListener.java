/*
 * Debounces grid refreshes. Once an adapter exists, each progress report cancels and restarts
 * refreshTimer under AppPaths.LOCK, so the refresh runs only after reports stop for the timer's
 * full duration.
 */
package com.calvilor.bootanimation.widget;

import android.util.Log;

import com.calvilor.bootanimation.async.ProgressListener;
import com.calvilor.bootanimation.util.AppPaths;

final class MediaGridUpdateListener implements ProgressListener {
	final MediaGridView gridView;
	long delay;

	MediaGridUpdateListener(final MediaGridView media_grid_view) {
		gridView = media_grid_view;
		delay = 0;
	}

	@Override
	public final void onProgress(final float progress) {
		if (gridView.mediaAdapter != null) {
			// Truncates toward zero and then drops the sign, so -2.7 gives 2. Here the value is
			// only logged.
			delay = Math.abs(new Float(progress).longValue());
			synchronized (AppPaths.LOCK) {
				gridView.refreshTimer.cancel();
				gridView.refreshTimer.start();

				Log.d("MediaListView", "mThumbnailsUpdateTimer wait ...... "
						+ delay);
			}
		}
	}

}
