/*
 * Click listener that closes the dialog, cancels the activity's frame extraction, and finishes the
 * activity.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class ExitDialogClickListener implements View.OnClickListener {
    final BootAnimationActivity activity;
    final TitleMessageDialog dialog;

    ExitDialogClickListener(BootAnimationActivity activity, TitleMessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
    public void onClick(View v) {
        dialog.dismiss();
        // The extraction is cancelled before finish so it does not keep working for an activity
        // that is closing.
        activity.videoExtractor.cancelTask(activity);
        activity.finish();
    }
}
