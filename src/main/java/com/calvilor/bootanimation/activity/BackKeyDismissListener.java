/*
 * Dialog key listener that dismisses on Back and passes other keys on.
 */
package com.calvilor.bootanimation.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    final BootAnimationActivity activity;

    BackKeyDismissListener(BootAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes Back; false lets the dialog handle every other key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
