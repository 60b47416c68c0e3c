package com.calvilor.bootanimation.activity;

import com.calvilor.bootanimation.widget.RangeSliderMarker;

final class CutterTouchListenerC implements RangeSliderMarker {

	final VideoCutterActivity activity;

	private CutterTouchListenerC(VideoCutterActivity videoCutterActivity) {
		activity = videoCutterActivity;
	}

	/**
	 * The byte argument is never read; it only selects this package-visible constructor.
	 */
	CutterTouchListenerC(VideoCutterActivity videoCutterActivity, byte ignored) {
		this(videoCutterActivity);
	}
}
