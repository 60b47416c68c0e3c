package com.calvilor.bootanimation.async;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands the distance of each scroll, and the speed of each fling, of a gesture on to a
 * ProgressListener, so a list can wait with its thumbnails until the movement stops.
 */
public final class GestureForwarder extends GestureDetector.SimpleOnGestureListener {

	private final ProgressListener listener;

	public GestureForwarder(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		listener.onProgress(distanceY);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		listener.onProgress(velocityY);
		return false;
	}
}
