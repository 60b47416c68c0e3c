package com.calvilor.bootanimation.network;

import android.util.Log;

/**
 * Debug log of the network layer.
 */
public final class AppLog {

	private AppLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

}
