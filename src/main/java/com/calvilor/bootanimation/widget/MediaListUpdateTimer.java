/*
 * Countdown of 1500 ms whose finish notifies the list's adapter of changed data and sends message
 * 291 to the handler stored in gestureListener to prompt a redraw. Ticks do nothing.
 */
package com.calvilor.bootanimation.widget;

import android.os.CountDownTimer;
import android.os.Message;

final class MediaListUpdateTimer extends CountDownTimer {
	final MediaListView listView;

	public MediaListUpdateTimer(final MediaListView medialistview) {
		super(1500, 2000);
		listView = medialistview;
	}

	@Override
	public final void onFinish() {
		if (listView.mediaAdapter != null) {
			listView.mediaAdapter.notifyDataSetChanged();
			listView.gestureListener.sendMessage(Message.obtain(
					listView.gestureListener, 291));
		}
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
	}

}
