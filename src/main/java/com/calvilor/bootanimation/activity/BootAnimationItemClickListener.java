/*
 * Forwards list item clicks to BootAnimationActivity.toggleSelection, passing the row id as a
 * decimal string, so id 42 becomes "42". Clicks are dropped while the activity's extracting flag
 * is set.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;
import android.widget.AdapterView;

final class BootAnimationItemClickListener implements AdapterView.OnItemClickListener {

    final BootAnimationActivity activity;

    private BootAnimationItemClickListener(BootAnimationActivity activity) {
        this.activity = activity;
    }

    BootAnimationItemClickListener(BootAnimationActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.extracting) {
            BootAnimationActivity.toggleSelection(activity, "" + id);
        }
    }

}
