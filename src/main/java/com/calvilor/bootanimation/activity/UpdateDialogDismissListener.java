/*
 * Click handler that dismisses the update dialog without downloading. The activity's
 * pendingVersion and downloadHelper stay as they were.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class UpdateDialogDismissListener implements View.OnClickListener {

	final SettingsActivity activity;
	final TitleMessageDialog dialog;

	UpdateDialogDismissListener(SettingsActivity activity, TitleMessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
