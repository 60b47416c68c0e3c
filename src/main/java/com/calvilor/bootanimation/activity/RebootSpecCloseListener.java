/*
 * Close button for RebootAnimSpecActivity: a click finishes the activity.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class RebootSpecCloseListener implements View.OnClickListener {
    final RebootAnimSpecActivity activity;
    
    RebootSpecCloseListener(RebootAnimSpecActivity rebootAnimSpecActivity) {
        this.activity = rebootAnimSpecActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
