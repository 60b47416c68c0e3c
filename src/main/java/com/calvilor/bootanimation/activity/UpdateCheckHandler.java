/*
 * Main-thread end of the update check. UpdateCheckThread2 sends code 1 with update details in a
 * Bundle, or code 2 when there is no update. Code 1 gives the activity a new RootAppHelper and
 * shows the update dialog built from those details. Code 2 shows a toast, and other codes are
 * ignored.
 */
package com.calvilor.bootanimation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class UpdateCheckHandler extends Handler {

	final SettingsActivity activity;

	UpdateCheckHandler(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final Bundle d = msg.getData();
			// Created before the dialog is shown, because UpdateDialogConfirmListener and
			// DownloadProgressReceiver both read activity.downloadHelper.
			activity.downloadHelper = new RootAppHelper(activity);
			TitleMessageDialog updateDialog = SettingsActivity.createUpdateDialog(activity, d
					.getString("versionname"), d.getString("appName"), d.getString("url"), d
					.getString("versiondetail"), d.getString("force"), d.getString("updatetime"));
			updateDialog.show();
			break;
		case 2:
			Toast.makeText(activity, R.string.no_update, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
