/*
 * Touch listener that passes every touch event to the activity's gesture detector.
 */
package com.calvilor.bootanimation.activity;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwardListener implements View.OnTouchListener {
    final BootAnimationActivity activity;

    TouchForwardListener(BootAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
