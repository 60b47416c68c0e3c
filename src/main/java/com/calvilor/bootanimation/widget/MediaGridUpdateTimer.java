/*
 * One-shot countdown that, when it finishes, tells the grid's adapter its data changed and posts
 * message 291 so that MediaGridHandler invalidates the view.
 */
package com.calvilor.bootanimation.widget;

import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;

final class MediaGridUpdateTimer extends CountDownTimer {
	final MediaGridView gridView;

	MediaGridUpdateTimer(final MediaGridView mediagridview) {
		// Finishes 1500 ms after start(), and each restart from MediaGridUpdateListener pushes the
		// finish back again.
		super(1500, 2000);
		gridView = mediagridview;
	}

	@Override
	public final void onFinish() {
		if (gridView.mediaAdapter != null) {
			gridView.mediaAdapter.notifyDataSetChanged();
			gridView.refreshHandler.sendMessage(Message.obtain(gridView.refreshHandler,
					291));
		}
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
		Log.d("MediaListView", "mThumbnailsUpdateTimer tick ......");
	}

}
