/*
 * Process-wide wrapper over one private SharedPreferences file, which stores upload counters and
 * timestamps under the short KEY_ constants, plus fixed server and storage settings. getInstance
 * builds the single instance from the first non-null context and keeps its application context;
 * contexts passed on later calls are ignored. Reads fall back to 0 or null when a key is absent.
 * Each setter commits synchronously, so the value is on disk when the call returns.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvilor.appdeliversdk.web.internal.util.Logger;

public class Configuration {
    public static final String KEY_LAST_CHECK_IN_TIME = "lct";
    public static final String KEY_LAST_UPLOAD_FAILED_TIME = "luft";
    public static final String KEY_LAST_UPLOAD_TIME = "lut";
    public static final String KEY_MOBILE_FLOW_THERSHOLD = "mft";
    public static final String KEY_MOBILE_FLOW_USED = "mfu";
    public static final String KEY_PROFILE_VERSION = "pv";
    public static final String KEY_SDK_MONTH_MOBILE_TRAFFIC = "smmt";
    public static final String KEY_SDK_MONTH_WIFI_TRAFFIC = "smwt";
    public static final String KEY_SDK_TRAFFIC_COLLECT_TIME = "stct";
    public static final String KEY_SDK_TRAFFIC_UPDATE_TIME = "stut";
    public static final String KEY_WIFI_FLOW_THERSHOLD = "wft";
    public static final String KEY_WIFI_FLOW_USED = "wfu";
    private static final String TAG = Configuration.class.getSimpleName();
    private static Configuration instance = null;
    private static Object instanceLock = new Object();
    private Context mContext = null;
    private SharedPreferences preferences = null;

    private Configuration(Context context) {
        // Because only the application context is kept, the singleton does not keep the caller's
        // Activity reachable.
        mContext = context.getApplicationContext();
        preferences = mContext.getSharedPreferences("u53248", Context.MODE_PRIVATE);
    }

    public static Configuration getInstance(Context context) {
        if (context == null) {
            Logger.d(TAG, "parameter is null");
            return null;
        }
        // The lock ensures that concurrent first calls create only one instance.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new Configuration(context);
            }
        }
        return instance;
    }

    public int getInt(String key) {
        // An absent key reads as 0, so a flow threshold that was never set counts as 0.
        return preferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public int getServerPort() {
        return 443;
    }

    public String getServerUrl() {
        return "https://ubc.example:443/UBC.php";

    }

    public long getStorageMaxsize() {
        // 2621440 bytes is 2.5 × 1024 × 1024, that is 2.5 MiB.
        return 2621440L;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setInt(String key, int value) {
        // commit writes on the calling thread and returns a success flag, which is ignored here.
        preferences.edit().putInt(key, value).commit();
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
