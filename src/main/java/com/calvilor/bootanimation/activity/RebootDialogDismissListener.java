/*
 * Cancel button of the reboot dialog in RebootAnimSpecActivity; a click only dismisses the dialog,
 * and the activity reference is kept but not used.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class RebootDialogDismissListener implements View.OnClickListener {
    final RebootAnimSpecActivity activity;
    private final TitleMessageDialog dialog;
    
    RebootDialogDismissListener(RebootAnimSpecActivity rebootAnimSpecActivity, TitleMessageDialog titleMessageDialog) {
        this.activity = rebootAnimSpecActivity;
        this.dialog = titleMessageDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
