/*
 * Drives fetching and installing a root app from an Activity. checkAndDownload checks network and
 * storage, then either offers to install an already downloaded file or starts a download behind a
 * progress dialog. The dialogs live in static fields so that the static dismissProgress and
 * updateProgress, which get no helper reference, can reach the dialog of the latest helper. The
 * listener classes in this package read the activity field to launch intents and cancel downloads.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.DownloadProgressDialog;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

import java.io.File;

public final class RootAppHelper {
	Activity activity;
	/**
	 * Holds the most recently created progress dialog, and each new download replaces it.
	 */
	private static DownloadProgressDialog progressDialog;
	private static TitleMessageDialog confirmDialog;

	public RootAppHelper(Activity activity) {
		this.activity = activity;
	}

	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows the downloaded and total byte counts as formatted sizes joined by a slash. Does
	 * nothing until a download dialog has been created.
	 */
	public static void updateProgress(int progress, long downloadSize, long totalSize) {
		if (progressDialog != null) {
			progressDialog.updateProgress(progress, DownloadUtils.formatSize(downloadSize) + "/"
					+ DownloadUtils.formatSize(totalSize));
		}
	}

	public final int checkAndDownload(String fileName, String url, String appDisplayName) {
		// Return codes: 1 means no network, 2 means DownloadUtils.isSdcardAvailable2 returned
		// false, and 3 means a dialog was shown. The initial -1 is never returned.
		int ret = -1;
		if (!DownloadUtils.isNetworkConnected(activity)) {
			ret = 1;
			return ret;
		}
		if (!DownloadUtils.isSdcardAvailable2(activity)) {
			ret = 2;
			return ret;
		}
		String manifestPath = AppPrefs.getWorkspace(activity) + fileName;
		File attributesFile = new File(manifestPath);
		// Both the file and the downloaded flag are required, so a file present without the flag
		// is downloaded again to the same path.
		if (attributesFile.exists() && AppPrefs.isRootAppDownloaded(activity)) {
			ret = 3;
			showInstallDialog(appDisplayName, fileName);
		} else {
			ret = 3;
			DownloadProgressDialog progress = new DownloadProgressDialog(activity);
			progress.setQuitListener(new RootDownloadClickListener(this, progress));
			progress.setOnKeyListener(new BackKeyDismissListener(this));
			// Stored before the download starts so updateProgress and dismissProgress reach this
			// dialog as soon as download callbacks arrive.
			progressDialog = progress;
			progressDialog.show();
			String title = String.format(activity.getString(R.string.download_rootapp), appDisplayName);
			progressDialog.setDialogTitle(title);
			progressDialog.showDetails();
			DownloadUtils.startDownload(activity.getApplicationContext(), manifestPath, url);
			StatService.onEvent(activity, "download_root_apk", "download_root_apk");
			UbcReporter.submitEvent(activity, (byte) 1);
		}
		return ret;
	}

	public final void showInstallDialog(String appName, String apkPath) {
		// Closes the download progress dialog first, so only the confirmation stays on screen when
		// this runs after a download.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		TitleMessageDialog dialog = new TitleMessageDialog(activity);
		dialog.setTitle(String.format(activity.getString(R.string.install_easyroot), appName));
		dialog.setMessage(String.format(activity.getString(R.string.install_easyroote_info), appName));
		dialog.setOkListener(new RootApkInstallListener(this, dialog, apkPath));
		dialog.setCancelListener(new InstallDismissListener(this, dialog));
		dialog.setOnKeyListener(new InstallBackKeyListener(this));
		dialog.setCancelText(activity.getString(R.string.software_cancel_btn_text));
		confirmDialog = dialog;
		confirmDialog.show();
	}

	/**
	 * Returns false when the package has no launch intent, for example when it is not installed.
	 */
	public final boolean launchApp(String pkgName) {
		PackageManager pm = activity.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			activity.startActivity(intent);
			return true;
		}
		return false;
	}

}
