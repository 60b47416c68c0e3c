/*
 * Click listener for a dialog's cancel button that only dismisses that dialog, leaving the
 * activity and any running work untouched.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class CancelDialogClickListener implements View.OnClickListener {
    final BootAnimationActivity activity;
    final TitleMessageDialog dialog;

    CancelDialogClickListener(BootAnimationActivity activity, TitleMessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
