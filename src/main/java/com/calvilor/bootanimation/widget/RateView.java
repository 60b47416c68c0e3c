/*
 * Shows five star images in a row and fills them from a rating counted in half stars. initStars
 * adds five empty stars as children, then loads the full, half and empty drawables into static
 * fields shared by every instance; these are reloaded on each construction.
 */
package com.calvilor.bootanimation.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvilor.bootanimation.R;

public class RateView extends LinearLayout {
	private static Drawable emptyStar;
	private static Drawable halfStar;
	private static Drawable fullStar;

	public RateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStars();
	}

	public RateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStars();
	}

	private void initStars() {
		for (int index = 0; index < 5; index++) {
			ImageView star = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			star.setLayoutParams(params);
			star.setImageResource(R.drawable.pentagram_icon_empty);
			addView(star);
		}
		RateView.fullStar = getResources().getDrawable(R.drawable.pentagram_icon);
		RateView.halfStar = getResources().getDrawable(R.drawable.pentagram_icon_half);
		RateView.emptyStar = getResources().getDrawable(R.drawable.pentagram_icon_empty);
	}

	/**
	 * Since rateIndex*10/10.0f equals rateIndex, half_grade is simply rateIndex. Example: 3 gives
	 * index 0 full (3>1), index 1 half (3==3) and the rest empty. Values of 10 or more fill all
	 * five stars, and 0 or less leaves all five empty.
	 */
	public final void setRating(int rateIndex) {
		// number of half stars to fill
		int half_grade = Math.round(rateIndex * 5 * 2 / 10.0f);
		for (int index = 0; index < 5; index++) {
			ImageView star = (ImageView) getChildAt(index);
			if (half_grade > 2 * index + 1) {
				star.setImageDrawable(RateView.fullStar);
			} else if (half_grade == 2 * index + 1) {
				star.setImageDrawable(RateView.halfStar);
			} else {
				star.setImageDrawable(RateView.emptyStar);
			}
		}
	}
}
