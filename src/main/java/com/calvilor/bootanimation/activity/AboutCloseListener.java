/*
 * Click listener that closes the AboutActivity it was built with by calling finish on it on every
 * click.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class AboutCloseListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutCloseListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.finish();
    }
}
