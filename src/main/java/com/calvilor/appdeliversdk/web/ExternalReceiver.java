/*
 * Handles system broadcasts for finished downloads and for package installs and removals. It
 * updates AppStateManager and DownloadUtil records, reports statistics, and rebroadcasts each
 * change as ACTION_APP_STATE_CHANTED so an open AppDeliveryActivity can update its page. A
 * finished download first broadcasts the state AppStateManager gives. On success it then hands the
 * local file to PackageUtils; otherwise it drops the download record.
 */
package com.calvilor.appdeliversdk.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.calvilor.appdeliversdk.web.internal.util.AppInfo;
import com.calvilor.appdeliversdk.web.internal.util.AppStateManager;
import com.calvilor.appdeliversdk.web.internal.util.DownloadUtil;
import com.calvilor.appdeliversdk.web.internal.util.Logger;
import com.calvilor.appdeliversdk.web.internal.util.PackageUtils;
import com.calvilor.appdeliversdk.web.internal.util.StatisticUtil;

public class ExternalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("ExternalReceiver", "ExternalReceiver, onReceive, action:" + intent.getAction());
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE
				.equals(intent.getAction())) {
			handleDownloadComplete(context, intent);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			handlePackageInstalled(context, intent);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// 主动卸载软件时，需要更新应用状态
			String pkgName = intent.getData().getSchemeSpecificPart();
			// Removal broadcasts state 4, the same value AppStateReceiver uses when STATE is
			// missing, and then tells AppStateManager the package changed.
			sendAppState(context, pkgName, 4);
			AppStateManager.getInstance(context).appInstalledOrUninstalled(pkgName);
		}
	}

	private void handleDownloadComplete(Context context, Intent intent) {
		// The default -1 marks a broadcast without a download id, which the check below ignores.
		long downloadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		Logger.d("ExternalReceiver", "downloadCompletedHandle, id:" + downloadId);

		if (downloadId != -1) {
			DownloadUtil downloadUtil = DownloadUtil.instance(context);
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// A download with no AppInfo in DownloadUtil is ignored entirely.
			AppInfo appInfo = downloadUtil.getAppInfoByDownloadId(downloadId);
			if (appInfo != null) {
				int state = AppStateManager.getInstance(context).queryAppInfoState(appInfo);
				// The state goes out before the download row is read, so the page updates even
				// when the query finds nothing.
				sendAppState(context, appInfo.mPkg, state);

				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor cursor = dm.query(query);
				// No row means DownloadManager has no entry for this id, so only the local record
				// is removed.
				if (cursor != null && cursor.moveToFirst()) {
					int pos = cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = cursor.getInt(pos);
					// Any status other than STATUS_SUCCESSFUL is reported as a failure, with the
					// status attached, and its record removed.
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						StatisticUtil.getInstance(context).submitAppDownloadSuccess(appInfo);
						int localpos = cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
						String localFileName = cursor.getString(localpos);
						Logger.d("ExternalReceiver", "localFileName:" + localFileName);
						PackageUtils instance = PackageUtils.instance(context);
						instance.installPackage(localFileName, appInfo.mPkg, appInfo.mVersionCode);
					} else {
						StatisticUtil.getInstance(context).submitAppDownloadFail(appInfo, status);
						downloadUtil.removeDownload(downloadId);
					}
				} else {
					downloadUtil.removeDownload(downloadId);
				}
				// The cursor is closed whenever query returned one, whether or not it had a row.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	private void sendAppState(Context context, String pkg, int state) {
		Intent intent = new Intent(AppDeliveryActivity.ACTION_APP_STATE_CHANTED);
		intent.putExtra(AppDeliveryActivity.INTENT_EXTRA_KEY_PKG_NAME, pkg);
		intent.putExtra(AppDeliveryActivity.INTENT_EXTRA_KEY_STATE, state);

		context.sendBroadcast(intent);
	}

	private void handlePackageInstalled(Context context, Intent intent) {
		String pkgName = intent.getData().getSchemeSpecificPart();
		Logger.d("ExternalReceiver", "installCompletedHandle, pkgName:" + pkgName);

		// Statistics are sent only for packages DownloadUtil tracked, but the record for the
		// package is removed either way and state 0 is always broadcast.
		AppStateManager.getInstance(context).appInstalledOrUninstalled(pkgName);

		DownloadUtil downloadUtil = DownloadUtil.instance(context);
		AppInfo appInfo = downloadUtil.getAppInfoByPkg(pkgName);

		sendAppState(context, pkgName, 0);

		if (appInfo != null) {
			StatisticUtil.getInstance(context).submitAppInstallSuccess(appInfo);
		}
		downloadUtil.removeDownload(pkgName);
	}

}
