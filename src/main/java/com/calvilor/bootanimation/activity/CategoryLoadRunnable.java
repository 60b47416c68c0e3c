/*
 * Copies the current items from OnlineBootAnimateFragment into activity.items, then sends message
 * 500 to activity.handler. The items are stored first because the handler reads them.
 */
package com.calvilor.bootanimation.activity;

import com.calvilor.bootanimation.fragment.OnlineBootAnimateFragment;

final class CategoryLoadRunnable implements Runnable {

    final CategoryListActivity activity;

    CategoryLoadRunnable(CategoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.items = OnlineBootAnimateFragment.getCurrentItems();
        activity.handler.sendMessage(activity.handler.obtainMessage(500));
    }
}
