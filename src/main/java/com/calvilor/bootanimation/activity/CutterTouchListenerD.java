package com.calvilor.bootanimation.activity;

import com.calvilor.bootanimation.widget.RangeSliderMarker;

final class CutterTouchListenerD implements RangeSliderMarker {

	final VideoCutterActivity activity;

	private CutterTouchListenerD(VideoCutterActivity videoCutterActivity) {
		activity = videoCutterActivity;
	}

	/**
	 * The byte argument is never read; it only selects this package-visible constructor.
	 */
	CutterTouchListenerD(VideoCutterActivity videoCutterActivity, byte ignored) {
		this(videoCutterActivity);
	}
}
