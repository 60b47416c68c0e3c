/*
 * OK-button handler for the success dialog of SetAsAnimTask: it closes the dialog and then asks
 * RootUtils to reboot the device, using the fragment's activity as context.
 */
package com.calvilor.bootanimation.fragment;

import android.view.View;

import com.calvilor.bootanimation.util.RootUtils;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class DialogOkListener implements View.OnClickListener {
	DialogOkListener(SetAsAnimTask setasanimtask,
			TitleMessageDialog titlemessagedialog) {
		super();
		task = setasanimtask;
		dialog = titlemessagedialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
		// Dismissed first, so the dialog is already closed when the reboot request is made.
		RootUtils.rebootDevice(task.outerFragment.activity);
	}

	final SetAsAnimTask task;
	final TitleMessageDialog dialog;
}
