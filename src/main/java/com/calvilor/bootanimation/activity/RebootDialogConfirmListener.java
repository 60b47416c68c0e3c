/*
 * Confirm button of the reboot dialog in RebootAnimSpecActivity: it closes the dialog first and
 * then asks RootUtils to reboot the device, passing the activity's mActivity context.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.util.RootUtils;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class RebootDialogConfirmListener implements View.OnClickListener {
    final RebootAnimSpecActivity activity;
    private final TitleMessageDialog dialog;
    
    RebootDialogConfirmListener(RebootAnimSpecActivity rebootAnimSpecActivity, TitleMessageDialog titleMessageDialog) {
        this.activity = rebootAnimSpecActivity;
        this.dialog = titleMessageDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        RootUtils.rebootDevice(this.activity.mActivity);
    }
}
