package com.calvilor.bootanimation.network;

import android.util.Log;

/**
 * 网络层的调试日志
 */
public final class AppLog {

	private AppLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

}
