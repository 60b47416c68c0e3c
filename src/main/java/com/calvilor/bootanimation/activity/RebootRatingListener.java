/*
 * Keeps the rating bar's value on RebootAnimSpecActivity and enables the score button the first
 * time the rating changes.
 */
package com.calvilor.bootanimation.activity;

import android.widget.RatingBar;

final class RebootRatingListener implements RatingBar.OnRatingBarChangeListener {
    final RebootAnimSpecActivity activity;
    
    RebootRatingListener(RebootAnimSpecActivity rebootAnimSpecActivity) {
        this.activity = rebootAnimSpecActivity;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float f, boolean z) {
        if (!this.activity.scoreButton.isEnabled()) {
            this.activity.scoreButton.setEnabled(true);
        }
        // The cast drops the fraction, so a rating of 3.5 stars is stored as 3.
        this.activity.reserved = (int) f;
    }
}
