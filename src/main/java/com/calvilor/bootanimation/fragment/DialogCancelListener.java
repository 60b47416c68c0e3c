/*
 * Click handler for the cancel button of the dialog shown after a successful SetAsAnimTask; it
 * only dismisses that dialog and does not reboot.
 */
package com.calvilor.bootanimation.fragment;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class DialogCancelListener implements View.OnClickListener {
	DialogCancelListener(SetAsAnimTask setasanimtask,
			TitleMessageDialog titlemessagedialog) {
		super();
		task = setasanimtask;
		dialog = titlemessagedialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}

	final SetAsAnimTask task;
	final TitleMessageDialog dialog;
}
