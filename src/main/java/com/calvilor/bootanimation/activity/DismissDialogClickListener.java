/*
 * Click listener for the cancel button of the install-success dialog that only dismisses the
 * dialog and leaves the device unchanged.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class DismissDialogClickListener implements View.OnClickListener {
    final ApplyLocalAnimationTask task;
    final TitleMessageDialog dialog;

    DismissDialogClickListener(ApplyLocalAnimationTask paramApplyLocalAnimationTask, TitleMessageDialog paramTitleMessageDialog)
    {
        this.task = paramApplyLocalAnimationTask;
        this.dialog = paramTitleMessageDialog;
    }

    public final void onClick(View paramView)
    {
        // Unlike the OK listener, no reboot follows, so the new animation shows from the next
        // restart.
        this.dialog.dismiss();
    }
}
