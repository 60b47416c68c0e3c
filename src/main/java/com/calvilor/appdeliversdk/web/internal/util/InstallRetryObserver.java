/*
 * Collects one install result for a waiting caller: the result and the finished flag are set under
 * this object's monitor, and notifyAll wakes threads waiting on it. On code -104 it first
 * uninstalls the package through PackageUtils and then starts a new install of the stored APK
 * path.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.pm.IPackageInstallObserver;

class InstallRetryObserver extends IPackageInstallObserver.Stub {
	boolean finished;
	int result;
	int mVersionCode;
	String apkPath;
	String packageName;

	final PackageUtils utils;

	public InstallRetryObserver(PackageUtils utils, String apkPath, String packageName, int versionCode) {
		super();
		this.utils = utils;
		this.apkPath = apkPath;
		this.packageName = packageName;
		this.mVersionCode = versionCode;
	}

	@Override
	public void packageInstalled(String installedPackageName, int returnCode) {
		synchronized (this) {
			Logger.d("PackageUtils", "packageInstalled, " + installedPackageName + " :" + returnCode);
			// -104: certificates don't match the installed package, so uninstall and install again
			if (returnCode == -104) {
				if (utils.unInstallPackage(installedPackageName, 0)) {
					utils.installPackage(apkPath, packageName, mVersionCode);
				} else {
					Logger.d("PackageUtils", "inconsistent cerificate, and uninstall , " + installedPackageName
							+ "failed");
					// A failed uninstall is recorded as -1; after a successful one, result keeps
					// -104.
					returnCode = -1;
				}
			}
			finished = true;
			this.result = returnCode;
			notifyAll();
		}
	}
}
