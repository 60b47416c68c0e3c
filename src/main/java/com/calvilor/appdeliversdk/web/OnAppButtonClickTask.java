/*
 * Runs on the UI thread when the page reports an app button click, and acts on the state
 * AppStateManager gives for the package and version. States 3 and 4 start a download through the
 * activity's DownloadUtil and report the new state. State 0 launches the installed app. State 2
 * installs the downloaded file once DownloadManager reports success. Any other state does nothing.
 */
package com.calvilor.appdeliversdk.web;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.calvilor.appdeliversdk.web.internal.util.AppInfo;
import com.calvilor.appdeliversdk.web.internal.util.AppStateManager;
import com.calvilor.appdeliversdk.web.internal.util.DownloadUtil;
import com.calvilor.appdeliversdk.web.internal.util.Logger;
import com.calvilor.appdeliversdk.web.internal.util.PackageUtils;

class OnAppButtonClickTask implements Runnable {
	private final String pkgName;
	private final String versionCode;
	private final String downloadUrl;
	private final String yiSourceId;
	private final String tabPos;
	private final String listPos;
	private final String activityId;
	private final String appName;
	final AppDeliveryActivity.JsInterfaceAppBtnOnClicked jsInterface;

	@Override
	public void run() {
		Context context = jsInterface.activity;
		// versionCode must be a decimal integer, and for states 3 and 4 so must tabPos and
		// listPos. Integer.parseInt throws NumberFormatException otherwise, and nothing in this
		// method catches it.
		int state = AppStateManager.getInstance(context).getAppState(pkgName, Integer.parseInt(versionCode));
		Logger.d("AppDeliveryActivity", "onAppBtnClicked, pkgName = " + pkgName + ", version = " + versionCode + ", downloadUrl = " + downloadUrl + ", yiSourceId = " + yiSourceId + ", tabPos = " + tabPos + ", listPos = " + listPos + ", activityId = " + activityId + ", state = " + state);

		if ((state == 4) || state == 3) {
			AppInfo appInfo = new AppInfo();
			appInfo.mPkg = pkgName;
			appInfo.mVersionCode = Integer.parseInt(versionCode);
			appInfo.mAppName = appName;
			appInfo.mYiSourceId = yiSourceId;
			appInfo.mViewType = 0;
			appInfo.mViewPos = Integer.parseInt(tabPos);
			appInfo.mAppPos = Integer.parseInt(listPos);
			appInfo.mActivityId = activityId;

			// The result picks the reply. True reports state 1 at once. False asks AppStateManager
			// again for this AppInfo and reports whatever it returns.
			boolean isDownloading = jsInterface.activity.downloadUtil
					.downloadApp(appInfo, downloadUrl);
			if (!isDownloading) {
				state = AppStateManager.getInstance(context).queryAppInfoState(appInfo);
				jsInterface.activity.setAppState(pkgName + ";", state + ";");
			} else {
				jsInterface.activity.setAppState(pkgName + ";", "1;");
			}
		} else if (state == 0) {
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(pkgName);
			// getLaunchIntentForPackage returns null for a package with no launcher entry, and
			// then the click is ignored.
			if (launchIntent != null) {
				context.startActivity(launchIntent);
			}
		} else if (state == 2) {
			DownloadUtil downloadUtil = DownloadUtil.instance(context);
			// Only a download DownloadUtil has recorded can be installed; its mDownloadId selects
			// the DownloadManager row.
			AppInfo appInfo = downloadUtil.getAppInfoByPkg(pkgName);
			if (appInfo != null) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(appInfo.mDownloadId);
				DownloadManager dm = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor cursor = dm.query(query);
				if (cursor != null && cursor.moveToFirst()) {
					int status = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					// A download that has not succeeded yet is left alone, so the click has no
					// effect.
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						int pos = cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
						String localFileName = cursor.getString(pos);

						PackageUtils install = PackageUtils.instance(context);
						install.installPackage(localFileName, appInfo.mPkg, appInfo.mVersionCode);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	OnAppButtonClickTask(AppDeliveryActivity.JsInterfaceAppBtnOnClicked jsInterface, String pkgName, String versionCode, String downloadUrl, String yiSourceId, String tabPos, String listPos, String activityId, String appName) {
		super();
		this.jsInterface = jsInterface;
		this.pkgName = pkgName;
		this.versionCode = versionCode;
		this.downloadUrl = downloadUrl;
		this.yiSourceId = yiSourceId;
		this.tabPos = tabPos;
		this.listPos = listPos;
		this.activityId = activityId;
		this.appName = appName;
	}
}
