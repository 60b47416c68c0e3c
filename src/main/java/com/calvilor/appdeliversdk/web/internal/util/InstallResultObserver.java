/*
 * Forwards each package-install result to the listener on the shared PackageUtils, tagged with the
 * callback ID given at construction.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.pm.IPackageInstallObserver;

class InstallResultObserver extends IPackageInstallObserver.Stub {
	final PackageUtils utils;

	private long callbackId;

	public InstallResultObserver(PackageUtils utils, long callbackId) {
		super();
		this.utils = utils;
		this.callbackId = callbackId;
	}

	@Override
	public void packageInstalled(String packageName, int returnCode) {

		Logger.d("PackageUtils", "install package " + packageName + " returns: " + returnCode);
		if (utils.installListener != null) {
			// Only code 1 maps to success; every other code, including negative ones, maps to 3.
			if (returnCode != 1) {
				utils.installListener.packageInstalled(callbackId, packageName, 3); // fail
			} else {
				utils.installListener.packageInstalled(callbackId, packageName, 0); // success
			}
		}
	}
}
