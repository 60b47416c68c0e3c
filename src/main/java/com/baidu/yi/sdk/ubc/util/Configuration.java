package com.baidu.yi.sdk.ubc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;

public class Configuration {
	private static final String TAG = Configuration.class.getSimpleName();
	private static Configuration mInstance = null;
	private static Object mSync = new Object();

	private static final String UBC_PREF = "u";
	private Context mContext = null;
	private SharedPreferences mRegistry = null;

	// user time stamp info
	public static final String KEY_LAST_CHECK_IN_TIME = "lct";
	public static final String KEY_LAST_UPLOAD_TIME = "lut";
	public static final String KEY_LAST_UPLOAD_FAILED_TIME = "luft";
	public static final String KEY_PROFILE_VERSION = "pv";
	
	

	// data usage info
	public static final String KEY_WIFI_FLOW_THERSHOLD = "wft";
	public static final String KEY_WIFI_FLOW_USED = "wfu";
	public static final String KEY_MOBILE_FLOW_THERSHOLD = "mft";
	public static final String KEY_MOBILE_FLOW_USED = "mfu";

    //SDK traffic info for a month
    public static final String KEY_SDK_TRAFFIC_COLLECT_TIME = "stct";   //the time when starting to collect sdk traffic data
	public static final String KEY_SDK_MONTH_WIFI_TRAFFIC = "smwt";
	public static final String KEY_SDK_MONTH_MOBILE_TRAFFIC = "smmt";
    public static final String KEY_SDK_TRAFFIC_UPDATE_TIME = "stut";   //the recent update time of sdk traffic

	private Configuration(Context context) {
		// Keeps the application context so the singleton does not hold on to the caller's context.
		mContext = context.getApplicationContext();
		mRegistry = mContext.getSharedPreferences(UBC_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * get Configuration instance
	 * 
	 * @param context
	 * @return
	 */
	public static Configuration getInstance(Context context) {
		if (context == null) {
			Logger.d(TAG, "parameter is null");
			return null;
		}

		// The first non-null context wins. Later calls only check their context for null.
		synchronized (mSync) {
			if (mInstance == null) {
				mInstance = new Configuration(context);
			}
		}
		return mInstance;
	}

	/**
	 * get long integer
	 * 
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		// Missing keys read as 0 here and in getInt. getString returns null instead.
		return mRegistry.getLong(key, 0);
	}

	/**
	 * set long integer
	 * 
	 * @param key
	 * @param value
	 */
	public void setLong(String key, long value) {
		SharedPreferences.Editor editor = mRegistry.edit();
		editor.putLong(key, value);
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
	}

	/**
	 * get integer value
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		return mRegistry.getInt(key, 0);
	}

	/**
	 * set integer value to key
	 * 
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = mRegistry.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * get String value
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return mRegistry.getString(key, null);
	}

	/**
	 * set String value to key
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		SharedPreferences.Editor editor = mRegistry.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public int getServerPort() {
		// Throws NumberFormatException if the property holds a non-numeric value.
		return Integer.parseInt(
				SystemProperties.get("com.baidu.yi.sdk.ubc.port", "443"));
	}

	public String getServerUrl() {
		return SystemProperties.get("com.baidu.yi.sdk.ubc.url", "https://opt.os.example:443/UBC.php");
	}
	
	public long getStorageMaxsize() {
		// 2.5 × 1024 × 1024 = 2621440 bytes.
		return 2621440l; // 2.5M
	}
}
