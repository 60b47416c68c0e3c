package com.calvilor.bootanimation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton that, once held past a long press, calls its repeat listener every repeatInterval
 * ms until it is released. A plain tap stays an ordinary click.
 */
public class RepeatingImageButton extends ImageButton {

	/** Milliseconds between two repeats while the button is held. */
	long repeatInterval = 300;

	private RangeSliderMarker repeatListener;

	private final Runnable repeater = new RepeatingClickRunnable(this, (byte) 0);

	public RepeatingImageButton(Context context) {
		this(context, null);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setLongClickable(true);
	}

	public final void setRepeatListener(RangeSliderMarker listener) {
		repeatListener = listener;
	}

	/**
	 * The long press starts the repeats; returning true keeps the release from also clicking.
	 */
	@Override
	public boolean performLongClick() {
		if (repeatListener == null) {
			return super.performLongClick();
		}
		removeCallbacks(repeater);
		post(repeater);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(repeater);
		}
		return super.onTouchEvent(event);
	}

	/** One repeat step, run by RepeatingClickRunnable. */
	final void doRepeat() {
		if (repeatListener != null) {
			repeatListener.onRepeat(this);
		}
	}
}
