/*
 * Runnable that refreshes the activity's time labels first and then syncs the selected range to
 * the slider.
 */
package com.calvilor.bootanimation.activity;

final class CutterInitRunnable implements Runnable {

	final VideoCutterActivity activity;

	CutterInitRunnable(VideoCutterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.updateTimeLabels();
		activity.syncRangeToSlider();
	}
}
