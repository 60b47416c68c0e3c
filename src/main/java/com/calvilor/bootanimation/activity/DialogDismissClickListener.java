/*
 * Closes a TitleMessageDialog shown by LauncherActivity when the view it is attached to is
 * clicked; the activity reference is kept but not read during the click.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class DialogDismissClickListener implements View.OnClickListener {
    final LauncherActivity activity;
    private final TitleMessageDialog dialog;
    
    DialogDismissClickListener(LauncherActivity launcherActivity, TitleMessageDialog titleMessageDialog) {
        this.activity = launcherActivity;
        this.dialog = titleMessageDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
