/*
 * Draws a two-thumb range selector in which a frame bitmap spans the gap between the lower and
 * upper thumbs. Each thumb keeps a normalized value in [0, 1], with lower never above upper.
 * valueToX and xToValue convert between values and pixels, and valueToPosition and positionToValue
 * map values onto the integer range 0 to 2000. onTouchEvent chooses a thumb on ACTION_DOWN, moves
 * it through handleTouch, and reports the positions to the RangeSliderListener on ACTION_UP. After
 * markPending has been called, it also reports on every drag move.
 */
package com.calvilor.bootanimation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.calvilor.bootanimation.R;

public final class RangeSliderView extends ImageView {
	public static final int DEFAULT_COLOR = Color.argb(0xff, 0xff, 0x6A, 0x21);
	private float downX;
	private RangeSliderListener listener;
	private final float halfThumbHeight;
	private final float halfThumbWidth;
	private final Bitmap leftNormalBitmap;
	private final Bitmap leftPressedBitmap;
	private double lowerValue;
	private final int maxPosition;
	private final int minPosition;
	private RangeThumb pressedThumb;
	private final Paint paint;
	private final Bitmap rightNormalBitmap;
	private final Bitmap rightPressedBitmap;
	/**
	 * True while a drag is in progress. It is set on ACTION_DOWN over a thumb, or once a move goes
	 * beyond touchSlop.
	 */
	private boolean thumbPressed;
	private final float thumbWidth;
	private final float thumbOffset;
	private int touchSlop;
	private double upperValue;
	private int activePointerId;
	private Bitmap frameBitmap;
	/**
	 * Set on ACTION_UP and cleared on ACTION_DOWN; ACTION_CANCEL leaves it unchanged.
	 */
	private boolean touchFinished;
	/**
	 * Once markPending sets this flag, nothing in the class clears it, so every later drag move
	 * reports to the listener.
	 */
	private boolean pendingNotify;

	private final int initialLowerPosition = 0;
	private final int initialUpperPosition = 2000;

	private final float barHeight = 0;

	public RangeSliderView(final Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		leftNormalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_bootanimation_left_cut_normal);
		leftPressedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_bootanimation_left_cut_pressed);
		rightNormalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_bootanimation_right_cut_normal);
		rightPressedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_bootanimation_right_cut_pressed);
		thumbWidth = leftNormalBitmap.getWidth();
		halfThumbWidth = 0.5F * thumbWidth;
		halfThumbHeight = 0.5F * leftNormalBitmap.getHeight();

		lowerValue = 0D;
		upperValue = 1D;
		pressedThumb = null;

		// Used both as the thumbs' vertical offset and as extra measured height. It is a tenth of
		// half the thumb height, so an 80 px bitmap gives 4 px.
		thumbOffset = 0.10F * halfThumbHeight;

		pendingNotify = false;
		touchFinished = false;
		activePointerId = 255;

		minPosition = 0;
		maxPosition = 2000;
		frameBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_video_element_slide_frame_active);
		setFocusable(true);
		setFocusableInTouchMode(true);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Maps a touch x to a value over a track that is the view width minus two thumb widths. For
	 * the upper thumb, x is first shifted left by one thumb width. Example: with width 600 and
	 * thumbWidth 40 the track is 520, so x 300 gives 0.577 for the lower thumb and 0.5 for the
	 * upper. A width of 0 or less yields 0.
	 */
	private double xToValue(final float x, final boolean isLower) {
		final int width = getWidth();
		return !(width <= 0.0F) ? ((isLower) ? Math.min(1.0D,
				Math.max(0.0D, (x - barHeight)
						/ (width - barHeight - 2.0F * thumbWidth)))
				: Math.min(1.0D, Math.max(0.0D, (x - barHeight - thumbWidth)
						/ (width - barHeight - 2.0F * thumbWidth)))) : 0.0D;
	}

	/**
	 * Inverse of xToValue, giving each thumb's left edge. The upper thumb sits one thumb width
	 * further right, so equal values place the two thumbs side by side. Example: with width 600
	 * and thumbWidth 40, value 0.5 gives 260 for the lower thumb and 300 for the upper.
	 */
	private float valueToX(final double value, final boolean isLower) {
		return isLower ? (float) (barHeight + (getWidth() - barHeight - 2.0F
				* thumbWidth)
				* value) : (float) (thumbWidth + barHeight + (getWidth()
				- barHeight - 2.0F * thumbWidth)
				* value);
	}

	/**
	 * Clamps to [0, upperValue] so the lower thumb cannot pass the upper one; setUpperValue
	 * mirrors this against lowerValue.
	 */
	private void setLowerValue(final double value) {
		lowerValue = Math
				.max(0.0D, Math.min(1.0D, Math.min(value, upperValue)));
		invalidate();
	}

	private void setUpperValue(final double value) {
		upperValue = Math.max(0.0D, Math.min(1.0D, Math.max(value, lowerValue)));
		invalidate();
	}

	/**
	 * Keeps a scrolling parent from taking over the touch stream while a thumb is dragged.
	 */
	private void requestParentNoIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(
					true);
		}
	}

	private void drawThumb(float x, final boolean pressed, final Canvas canvas,
			final boolean isLeft) {
		canvas.drawBitmap(
				(isLeft) ? ((pressed) ? leftPressedBitmap : leftNormalBitmap)
						: pressed ? rightPressedBitmap : rightNormalBitmap, x,
				0.01F + thumbOffset, paint);
	}

	/**
	 * Counts as a hit when x lies within half a thumb width of the thumb's center, which covers
	 * the thumb's own width.
	 */
	private boolean isTouchOnThumb(final float x, final double value,
			final boolean isLower) {
		return Math.abs(x - valueToX(value, isLower) - halfThumbWidth) <= halfThumbWidth;
	}

	/**
	 * Moves only the thumb recorded in pressedThumb to the active pointer's x. With no thumb
	 * pressed, it changes nothing.
	 */
	private void handleTouch(final MotionEvent event) {
		final float x = event.getX(event.findPointerIndex(activePointerId));
		if (RangeThumb.MIN.equals(pressedThumb)) {
			setLowerValue(xToValue(x, true));
		} else if (RangeThumb.MAX.equals(pressedThumb)) {
			setUpperValue(xToValue(x, false));
		}
	}

	@Override
	protected final synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final RectF rectf = new RectF(thumbWidth + barHeight, 0.01F, getWidth()
				- barHeight - thumbWidth, 0.01F + thumbOffset);

		// The frame runs from the lower thumb's right edge to the upper thumb's left edge.
		// Example: with width 600 and thumbWidth 40, values 0.25 and 0.75 give 170 to 430, and
		// equal values give a frame of zero width.
		rectf.left = valueToX(lowerValue, true) + thumbWidth;

		rectf.right = valueToX(upperValue, false);

		// The source rectangle drops 2 px from each side of the frame bitmap before the bitmap is
		// stretched across the gap.
		canvas.drawBitmap(frameBitmap, new Rect(2, 0, frameBitmap.getWidth() - 2,
				frameBitmap.getHeight()), new Rect((int) rectf.left, 0,
				(int) rectf.right, frameBitmap.getHeight()), null);

		// Each thumb is drawn 18 px inward from its computed left edge.
		drawThumb(valueToX(lowerValue, true) + 18f,
				RangeThumb.MIN.equals(pressedThumb), canvas, true);

		drawThumb(valueToX(upperValue, false) - 18f,
				RangeThumb.MAX.equals(pressedThumb), canvas, false);
	}

	@Override
	protected final synchronized void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Mode 0 is UNSPECIFIED. In that mode the width defaults to 200 px and the height is the
		// thumb height plus the offset plus 5 px; in any other mode the height is capped by the
		// given size.
		final int width = MeasureSpec.getMode(widthMeasureSpec) == 0 ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		final int height = (int) (leftNormalBitmap.getHeight() + (thumbOffset + 5.0F));
		setMeasuredDimension(
				width,
				MeasureSpec.getMode(heightMeasureSpec) == 0 ? height : Math
						.min(height, MeasureSpec.getSize(heightMeasureSpec)));
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Masking off the pointer index lets multi-touch DOWN and UP variants compare against the
		// plain action constants.
		switch (event.getAction() & 255) {
		default:
			break;

		case MotionEvent.ACTION_DOWN:
			touchFinished = false;
			activePointerId = event.getPointerId(event.getPointerCount() - 1);
			downX = event.getX(event.findPointerIndex(activePointerId));
			final float f1 = downX;
			final boolean touchOnLowerThumb = isTouchOnThumb(f1, lowerValue,
					true);
			final boolean touchOnUpperThumb = isTouchOnThumb(f1, upperValue,
					false);
			// When both thumbs are hit they overlap. A touch in the right half picks the lower
			// thumb, which can still move left, and a touch in the left half picks the upper
			// thumb.
			if (touchOnLowerThumb && touchOnUpperThumb) {
				pressedThumb = f1 / (float) getWidth() > 0.5F ? RangeThumb.MIN
						: RangeThumb.MAX;
			} else if (touchOnLowerThumb) {
				pressedThumb = RangeThumb.MIN;
			} else if (touchOnUpperThumb) {
				pressedThumb = RangeThumb.MAX;
			} else {
				pressedThumb = null;
			}
			if (pressedThumb == null) {
				// A touch that misses both thumbs goes to ImageView's own handling and does not
				// start a drag.
				return super.onTouchEvent(event);
			}
			setPressed(true);
			invalidate();
			thumbPressed = true;
			handleTouch(event);
			requestParentNoIntercept();
			break;

		case MotionEvent.ACTION_MOVE:
			if (pressedThumb == null) {
				break;
			}
			// A drag that reaches this point without thumbPressed set, such as after
			// ACTION_CANCEL, resumes only once the pointer has moved more than touchSlop from
			// downX.
			if (thumbPressed) {
				handleTouch(event);
			} else if (Math.abs(event.getX(event
					.findPointerIndex(activePointerId))
					- downX) > touchSlop) {
				setPressed(true);
				invalidate();
				thumbPressed = true;
				handleTouch(event);
				requestParentNoIntercept();
			}
			if (pendingNotify) {
				if (listener != null) {
					listener.onRangeChanged(this, getLowerPosition(),
							getUpperPosition());
				}
			}
			break;

		// Applies the final x and always notifies the listener. If no thumb was held, the reported
		// positions are unchanged.
		case MotionEvent.ACTION_UP:
			touchFinished = true;
			if (thumbPressed) {
				handleTouch(event);
				thumbPressed = false;
				setPressed(false);
			} else {
				thumbPressed = true;
				handleTouch(event);
				thumbPressed = false;
			}
			pressedThumb = null;
			invalidate();
			if (listener != null) {
				listener.onRangeChanged(this, getLowerPosition(),
						getUpperPosition());
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (thumbPressed) {
				thumbPressed = false;
				setPressed(false);
			}
			invalidate();
			break;

		// A newly added finger becomes the active pointer, and downX is reset to its x.
		case MotionEvent.ACTION_POINTER_DOWN: {
			final int i = event.getPointerCount() - 1;
			downX = event.getX(i);
			activePointerId = event.getPointerId(i);
			invalidate();
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// Bits 8 to 15 of the action hold the index of the lifted pointer. If that pointer was
			// the active one, tracking moves to whichever of the first two pointers remains.
			final int j = (event.getAction() & 0xff00) >> 8;
			if (event.getPointerId(j) == activePointerId) {
				final int k = (j != 0) ? 0 : 1;
				downX = event.getX(k);
				activePointerId = event.getPointerId(k);
			}
			invalidate();
			break;
		}
		}
		return true;
	}

	/**
	 * Scales the value onto 0 to 2000 and truncates, so 0.4999 gives 999.
	 */
	private int valueToPosition(double value) {
		int position;
		position = ((int) (minPosition + (double) (maxPosition - minPosition)
				* value));
		return position;
	}

	private int getLowerPosition() {
		final int position = valueToPosition(lowerValue);
		return position;
	}

	private int getUpperPosition() {
		final int position = valueToPosition(upperValue);
		return position;
	}

	/**
	 * Divides the offset by the range, so 1500 gives 0.75. Nothing is clamped here; the value
	 * setters do the clamping.
	 */
	private double positionToValue(int position) {
		double value;
		if (maxPosition - minPosition == 0) {
			value = 0;
		} else {
			value = (double) (position - minPosition)
					/ (double) (maxPosition - minPosition);
		}
		return value;
	}

	public final boolean isTouchFinished() {
		return touchFinished;
	}

	public final void markPending() {
		pendingNotify = true;
	}

	/**
	 * The new value is clamped against the current upper value, so call order matters. With upper
	 * at 0.5, setLowerPosition(1500) ends at 1000, so call setUpperPosition first when raising
	 * both ends.
	 */
	public final void setLowerPosition(int position) {
		if (maxPosition - minPosition == 0) {
			setLowerValue(0);
		} else {
			setLowerValue(positionToValue(position));
		}
	}

	public final void setListener(final RangeSliderListener listener) {
		this.listener = listener;
	}

	public final void setUpperPosition(int position) {
		if (maxPosition - minPosition == 0) {
			setUpperValue(1D);
		} else {
			setUpperValue(positionToValue(position));
		}
	}

}
