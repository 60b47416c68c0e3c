package com.baidu.yi.sdk.ubc.util;

import android.util.Log;

/**
 * Log wrapper. Callers pass messages such as e.getMessage(), which may be null.
 */
public final class Logger {

	private Logger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
