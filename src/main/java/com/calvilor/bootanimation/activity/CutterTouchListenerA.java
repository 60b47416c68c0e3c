package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.RangeSliderMarker;

final class CutterTouchListenerA implements RangeSliderMarker {

	final VideoCutterActivity activity;

	private CutterTouchListenerA(VideoCutterActivity videoCutterActivity) {
		activity = videoCutterActivity;
	}

	/**
	 * The byte argument is never read; it only selects this package-visible constructor.
	 */
	CutterTouchListenerA(VideoCutterActivity videoCutterActivity, byte ignored) {
		this(videoCutterActivity);
	}

	/**
	 * Each repeat takes the same one-second step as a tap on the held button.
	 */
	@Override
	public final void onRepeat(View view) {
		activity.onClick(view);
	}
}
