/*
 * Click listener for the OK button of the install-success dialog that closes the dialog and then
 * reboots the device through RootUtils.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.util.RootUtils;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class ConfirmDialogClickListener implements View.OnClickListener {
    final ApplyLocalAnimationTask task;
    final TitleMessageDialog dialog;
    
    ConfirmDialogClickListener(ApplyLocalAnimationTask paramApplyLocalAnimationTask, TitleMessageDialog paramTitleMessageDialog)
    {
        this.task = paramApplyLocalAnimationTask;
        this.dialog = paramTitleMessageDialog;
    }
    
    public final void onClick(View paramView)
    {
        // The dialog is dismissed before the reboot call, so it is already closed while the reboot
        // request runs.
        this.dialog.dismiss();
        // The context passed is reached through the task's preview activity.
        RootUtils.rebootDevice(this.task.activity.activity);
    }
}
