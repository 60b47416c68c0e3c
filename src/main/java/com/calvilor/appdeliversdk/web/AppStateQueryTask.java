/*
 * Runs on the activity's worker thread to answer getAppState from the page. It splits the parallel
 * package and version lists, looks up each state with AppStateManager, and posts the joined states
 * to the UI thread in an AppStateCallbackTask.
 */
package com.calvilor.appdeliversdk.web;

import com.calvilor.appdeliversdk.web.internal.util.AppStateManager;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

class AppStateQueryTask implements Runnable {
	private final String pkgs;
	private final String versions;
	final AppDeliveryActivity.JsInterfaceAppBtnOnClicked jsInterface;

	@Override
	public void run() {
		String[] pkgArray = jsInterface.activity.strToArray(pkgs);
		String[] versionArray = jsInterface.activity.strToArray(versions);
		// Null lists, lists of unequal length, or any non-numeric version end the query with only
		// a log line, so the page gets no reply for the whole batch.
		if ((versionArray != null && pkgArray != null)) {
			if (versionArray.length == pkgArray.length) {

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < versionArray.length; i++) {
					String pkgName = pkgArray[i];
					String version = versionArray[i];
					int versionCode;
					try {
						versionCode = Integer.parseInt(version);
					} catch (NumberFormatException e) {
						Logger.w("AppDeliveryActivity", "version is not a number");
						return;
					}
					int state = AppStateManager.getInstance(jsInterface.activity).getAppState(pkgName, versionCode);
					// Each package adds one "state;" entry, in input order, so the entry at index
					// i belongs to pkgArray[i].
					sb.append(state).append(";");
				}
				String stateString = sb.toString();
				// The original pkgs string is sent back unchanged, so the page can pair it entry
				// by entry with stateString.
				jsInterface.activity.runOnUiThread(new AppStateCallbackTask(this, pkgs, stateString));
			} else {
				Logger.w("AppDeliveryActivity", "versions length is no equal packages!");
			}
		} else {
			Logger.w("AppDeliveryActivity", "pkgs or versions is null");
		}
	}

	AppStateQueryTask(AppDeliveryActivity.JsInterfaceAppBtnOnClicked jsInterface, String pkgs, String versions) {
		super();
		this.jsInterface = jsInterface;
		this.pkgs = pkgs;
		this.versions = versions;
	}
}
