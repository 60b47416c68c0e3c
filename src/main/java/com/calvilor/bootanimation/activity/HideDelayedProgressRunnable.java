/*
 * Runs after the delayed listener's wait. It stops the drawer animation and hides the drawer,
 * leaving the cutter screen open rather than moving on.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class HideDelayedProgressRunnable implements Runnable {

	final CutDelayedProgressListener listener;

	HideDelayedProgressRunnable(CutDelayedProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.slidingDrawer.stopAnimating();
		listener.activity.slidingDrawer.setVisibility(View.GONE);
	}
}
