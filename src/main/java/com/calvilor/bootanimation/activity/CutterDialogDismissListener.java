/*
 * Click handler that only dismisses its TitleMessageDialog. It closes the dialog without starting
 * a cut or changing anything on the activity.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class CutterDialogDismissListener implements View.OnClickListener {
	final VideoCutterActivity activity;
	final TitleMessageDialog dialog;

	CutterDialogDismissListener(VideoCutterActivity activity,
			TitleMessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
