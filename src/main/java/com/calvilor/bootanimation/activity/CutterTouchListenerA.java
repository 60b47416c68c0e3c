package com.calvilor.bootanimation.activity;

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
}
