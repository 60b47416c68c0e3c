/*
 * Close button for RootCheckActivity: a click finishes the activity and returns to the screen
 * beneath it.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class RootCheckCloseListener implements View.OnClickListener {
    final RootCheckActivity activity;
    
    RootCheckCloseListener(RootCheckActivity rootCheckActivity) {
        this.activity = rootCheckActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
