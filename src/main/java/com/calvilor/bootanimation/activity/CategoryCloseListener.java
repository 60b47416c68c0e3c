/*
 * Click listener that holds a CategoryListActivity and calls its finish method on each click,
 * closing that screen.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class CategoryCloseListener implements View.OnClickListener {

    final CategoryListActivity activity;

    CategoryCloseListener(final CategoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.finish();
    }
}
