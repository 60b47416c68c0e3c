/*
 * Holds process-wide SDK settings as mutable static fields that start at built-in defaults and are
 * overwritten by init. init reads the application's manifest meta-data through three lookup
 * helpers. Each helper asks the PackageManager for the app's own ApplicationInfo with
 * GET_META_DATA and falls back to a default when the package lookup fails or no meta-data bundle
 * exists. Other code reads the fields directly, so any value read before init runs is the default.
 */
package com.baidu.yi.sdk.ubc.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.yi.sdk.ubc.UBCStatistic;
import com.baidu.yi.sdk.ubc.util.Logger;

public class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();

    /**
     * -1 marks "not configured"; init rejects it, so after a successful init this holds the
     * manifest value.
     */
    public static int APP_ID = -1;

    public static String CHANNEL = "1";
    public static String PUBLIC_KEY = null;
    public static String PRIVATE_KEY = null;

    public static int UPLOAD_CYCLE = 24;
    public static boolean WIFI_ONLY = false;

    /**
     * Builds a newline-separated dump of every field, with a blank line before each key, e.g.
     * "AppId = 5\nUploadCycle = 24\n...".
     */
    public static String getConfigInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppId = ").append(APP_ID)
                .append("\nUploadCycle = ").append(UPLOAD_CYCLE)
                .append("\nWifiOnly = ").append(WIFI_ONLY)
                .append("\nChannel = ").append(CHANNEL)
                .append("\n\nPublicKey = ").append(PUBLIC_KEY)
                .append("\n\nPrivateKey = ").append(PRIVATE_KEY)
                .append("\n");
        return sb.toString();
    }


    private static boolean getMetaBoolean(Context context, String key, boolean defValue) {
        boolean ret = defValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                ret = appInfo.metaData.getBoolean(key, defValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, e.getMessage());
        }

        return ret;
    }


    private static int getMetaInt(Context context, String key, int defValue) {
        int ret = defValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                ret = appInfo.metaData.getInt(key, defValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, e.getMessage());
        }
        return ret;
    }


    /**
     * Returns null when the package is not found or the app has no meta-data at all, but "" when
     * the bundle exists without this key, so callers must handle both.
     */
    private static String getMetaString(Context context, String key) {
        String str = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                str = appInfo.metaData.getString(key);
                if (str == null) {
                    str = "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, e.getMessage());
        }
        return str;
    }


    public static void init(Context context) {

        Logger.d(TAG, "init...");

        // The statistic singleton is obtained before any meta-data check, so it exists even if the
        // AppId check below throws.
        UBCStatistic.getInstance(context);

        APP_ID = getMetaInt(context, "AppId", -1);
        // A missing or non-integer AppId yields the -1 default, which stops init with a
        // SecurityException; the settings read below then keep their previous values.
        if (APP_ID == -1) {
            Logger.e(TAG, "请检查manifest.xml中AppId的声明 | Please check the definition of 'AppId' in manifest.xml");
            throw new SecurityException("请检查manifest.xml中AppId的声明 | Please check the definition of 'AppId' in manifest.xml");
        }

        WIFI_ONLY = getMetaBoolean(context, "WifiOnly", false);
        UPLOAD_CYCLE = getMetaInt(context, "UploadCycle", 24);

        String str = getMetaString(context, "Channel");
        // Both the null and the empty result of getMetaString fall back to channel "1".
        CHANNEL = TextUtils.isEmpty(str) ? "1" : str;
    }

}
