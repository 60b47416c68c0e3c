package com.calvilor.appdeliversdk.web;

import com.calvilor.appdeliversdk.web.internal.util.Logger;

public class AppDeliveryActivity$JsInterfaceAppBtnOnClicked {
	final AppDeliveryActivity activity;

	public void onAppBtnClicked(String appName, String pkgName, String versionCode, String downloadUrl, String yiSourceId, String tabPos, String listPos, String activityId) {
		activity.runOnUiThread(new OnAppButtonClickTask(this, pkgName, versionCode, downloadUrl, yiSourceId, tabPos, listPos, activityId, appName));
	}
	public void getAppState(String pkgsString, String versionsString) {
		Logger.d("AppDeliveryActivity", "getAppState, pkgsString = " + pkgsString + ", versionsString = " + versionsString);
		activity.workHandler.post(new AppStateQueryTask(this, pkgsString, versionsString));
	}

	public void onBack() {
		activity.finish();
	}

	public AppDeliveryActivity$JsInterfaceAppBtnOnClicked(AppDeliveryActivity activity) {
		super();
		this.activity = activity;
	}
}
