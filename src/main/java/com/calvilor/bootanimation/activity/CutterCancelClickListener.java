/*
 * Click handler that dismisses its TitleMessageDialog and then calls activity.cutVideo. These are
 * the same two steps, in the same order, as CutterConfirmClickListener.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class CutterCancelClickListener implements View.OnClickListener {

	final VideoCutterActivity activity;
	final TitleMessageDialog dialog;

	CutterCancelClickListener(VideoCutterActivity activity,
			TitleMessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissing comes first, so the dialog is already closed when cutVideo runs.
		dialog.dismiss();
		activity.cutVideo();
	}
}
