/*
 * Cancel-button handler for the install confirmation dialog. It only dismisses the dialog, so a
 * later checkAndDownload call can offer installation again while the file and the downloaded flag
 * remain.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class InstallDismissListener implements View.OnClickListener {

	final TitleMessageDialog dialog;

	final RootAppHelper helper;

	InstallDismissListener(RootAppHelper rootAppHelper, TitleMessageDialog titleMessageDialog) {
		helper = rootAppHelper;
		dialog = titleMessageDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
