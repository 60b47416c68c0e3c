/*
 * Shows the category list once it is loaded. When CategoryLoadRunnable has stored activity.items
 * and sent message 500, this handler gives the items to the adapter, swaps the progress bar for
 * the list and refreshes it. The empty container is hidden when there is at least one item, and
 * otherwise shown with the empty-list text.
 */
package com.calvilor.bootanimation.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.calvilor.bootanimation.R;

final class CategoryListHandler extends Handler {

    final CategoryListActivity activity;

    /**
     * The looper must belong to the thread that owns the activity's views, because handleMessage
     * changes them directly.
     */
    CategoryListHandler(CategoryListActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                activity.adapter.setItems(activity.items);
                activity.progressBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
                if (activity.items.size() > 0) {
                    activity.emptyContainer.setVisibility(View.GONE);
                } else {
                    activity.emptyContainer.setVisibility(View.VISIBLE);
                    activity.emptyText.setText(R.string.flash_reboot_install_empty);
                }
                break;
            default:
                break;
        }
    }

}
