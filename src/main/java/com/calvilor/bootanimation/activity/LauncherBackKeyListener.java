/*
 * Key listener for LauncherActivity dialogs that dismisses the dialog on back and reports every
 * other key as unhandled.
 */
package com.calvilor.bootanimation.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LauncherBackKeyListener implements DialogInterface.OnKeyListener {
    final LauncherActivity activity;
    
    LauncherBackKeyListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    // The back key (code 4) closes the dialog.
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        boolean z = false;
        if (i == 4) {
            dialogInterface.dismiss();
            z = true;
        }
        // Returning true marks the back press as consumed, so the dialog does not also run its own
        // back handling.
        return z;
    }
}
