/*
 * Hides the progress drawer, then calls VideoCutterActivity.openBootAnimation, so the app moves on
 * right after a successful cut.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class HideProgressRunnable implements Runnable {

	final CutProgressListener listener;

	HideProgressRunnable(CutProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.slidingDrawer.setVisibility(View.GONE);
		VideoCutterActivity.openBootAnimation(listener.activity);
	}
}
