/*
 * Quit-button handler for the download progress dialog. It dismisses the dialog and asks
 * DownloadUtils, through the application context, to cancel the running download.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.view.View;

import com.calvilor.bootanimation.widget.DownloadProgressDialog;

final class RootDownloadClickListener implements View.OnClickListener {
	final DownloadProgressDialog dialog;
	final RootAppHelper helper;

	RootDownloadClickListener(RootAppHelper rootAppHelper, DownloadProgressDialog downloadProgressDialog) {
		helper = rootAppHelper;
		dialog = downloadProgressDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		DownloadUtils.cancelDownload(helper.activity.getApplicationContext());
	}
}
