package com.calvilor.bootanimation.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersion {

	private AppVersion() {
	}

	/**
	 * The installed package's versionCode, or 0 when it is not installed.
	 */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
