package com.calvilor.bootanimation.widget;

import android.view.View;

/**
 * The repeat listener of a RepeatingImageButton: called once per step while the button is held.
 */
public interface RangeSliderMarker {

	void onRepeat(View view);
}
