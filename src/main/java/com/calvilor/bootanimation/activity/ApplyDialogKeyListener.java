/*
 * Dialog key listener that closes the dialog when Back is pressed and leaves every other key to
 * the dialog's default handling.
 */
package com.calvilor.bootanimation.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ApplyDialogKeyListener implements DialogInterface.OnKeyListener {
    final ApplyLocalAnimationTask task;
    
    ApplyDialogKeyListener(ApplyLocalAnimationTask paramApplyLocalAnimationTask)
    {
        this.task = paramApplyLocalAnimationTask;
    }
    
    public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
    {
        boolean result = false;
        // Back is consumed by returning true, so the dialog does not also run its own Back
        // handling.
        if (paramInt == KeyEvent.KEYCODE_BACK)
        {
            paramDialogInterface.dismiss();
            result = true;
        }
        return result;
    }
}
