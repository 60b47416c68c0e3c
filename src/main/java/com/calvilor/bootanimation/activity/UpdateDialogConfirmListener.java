/*
 * Confirm handler for the update dialog. It stores the chosen version on the activity, starts the
 * download through activity.downloadHelper, then dismisses the dialog.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class UpdateDialogConfirmListener implements View.OnClickListener {

	final SettingsActivity activity;
	final String versionName;
	final String appName;
	final TitleMessageDialog dialog;

	UpdateDialogConfirmListener(SettingsActivity activity, String versionName,
			String appName, TitleMessageDialog dialog) {
		this.activity = activity;
		this.versionName = versionName;
		this.appName = appName;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Stored before the download starts, because DownloadProgressReceiver later reads
		// pendingVersion to show the install dialog. downloadHelper must already be set, which
		// UpdateCheckHandler does before showing the dialog.
		activity.pendingVersion = versionName;
		activity.downloadHelper.checkAndDownload(activity.pendingVersion, appName,
				activity.getString(R.string.app_name));
		dialog.dismiss();
	}
}
