/*
 * Loads SDK settings into shared static fields when init runs. The channel comes from the stored
 * "channel_setted" preference, or else from the first line of the "channel" asset. The version is
 * fixed, and the upload cycle and Wi-Fi flag come from the "ubcconfig.xml" asset, read as
 * key=value properties. After that, init stores the CommonParam.getCUID value in Uid, and
 * getConfigInfo renders these fields as text. Fields read before init keep their declared
 * defaults, such as channel "0" and an upload cycle of 0.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.android.bba.common.util.CommonParam;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 存放配置信息
 */
public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();

    public static final int APP_ID = 0x0000D000;
    public static String PUBLIC_KEY = null;
    public static int UPLOAD_CYCLE = 0;
    public static boolean WIFI_ONLY = false;
    public static String CHANNEL = "0";
    public static String VERSION = "";
    public static String Uid = null;
    public static boolean WifiOnly = false;
    public static String PRIVATE_KEY = null;

    /**
     * Any asset or parse failure is caught and logged. Fields assigned before the failure keep
     * their new values, and the rest keep their old ones.
     */
    private static void loadConfig(Context context) {
        try {
            if (!loadChannelId(context)) {
                Logger.w(TAG, "not getChannelIdFromChannel");
            }

            // The version is set before the properties file is opened, so it is still set if that
            // asset is missing or malformed.
            resetVersion();

            Properties prop = new Properties();
            InputStream fis = context.getAssets().open("ubcconfig.xml");
            InputStreamReader isr;
            isr = new InputStreamReader(fis, "utf-8");
            prop.load(isr);
            isr.close();
            fis.close();

            // The key upload_cycle gates both reads. A file with only "wifi_only=true" leaves
            // WIFI_ONLY unchanged. A value such as "upload_cycle=abc" throws a
            // NumberFormatException, which the catch below absorbs, leaving both fields unchanged.
            if (prop.containsKey("upload_cycle")) {
                UPLOAD_CYCLE = Integer.parseInt(prop.getProperty("upload_cycle", "0"));
                WIFI_ONLY = Boolean.parseBoolean(prop.getProperty("wifi_only", "false"));
            }

        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, "Exception:" + e.getMessage());
        } catch (Exception e) {
            Logger.d(TAG, "Exception:" + e.getMessage());
        }

        Logger.d(TAG, "loadConfig, CHANNEL = " + CHANNEL + ", UPLOAD_CYCLE = " + UPLOAD_CYCLE
            + ", WIFI_ONLY = " + WIFI_ONLY + ", VERSION = " + VERSION);
    }

    /**
     * Returns false only on an IOException, for example when the channel asset cannot be opened.
     * An empty first line still returns true but leaves CHANNEL as it was.
     */
    private static boolean loadChannelId(Context context) {
        boolean isOk = true;
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
            String channelId = sharedPreferences.getString("channel_setted", "");
            // The default "" makes a missing preference and a stored empty string both fall
            // through to the asset.
            if (channelId != null && !channelId.equals("")) {
                CHANNEL = channelId;
                Logger.d(TAG, "get channel id:" + CHANNEL);
            } else {
                // 未设置过渠道时从assets中的channel文件读取
                BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets()
                    .open("channel")));
                // Only the first line of the asset is used, and any further lines are ignored.
                String s = in.readLine();
                in.close();
                if (!TextUtils.isEmpty(s)) {
                    CHANNEL = s;
                    Logger.d(TAG, "get channel id:" + CHANNEL);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.w(TAG, "get channel id error!");
            isOk = false;
        }

        return isOk;
    }

    private static void resetVersion() {

        VERSION = "1.0.0";
    }

    /**
     * 获取配置信息的说明
     */
    public static String getConfigInfo() {
        StringBuilder strCfg = new StringBuilder();
        strCfg.append("");
        strCfg.append("AppId = ").append(AppConfig.APP_ID).append("\n");
        strCfg.append("UploadCycle = ").append(AppConfig.UPLOAD_CYCLE).append("\n");
        strCfg.append("WifiOnly = ").append(AppConfig.WIFI_ONLY).append("\n");
        strCfg.append("Channel = ").append(AppConfig.CHANNEL).append("\n");

        strCfg.append("\n");
        strCfg.append("PublicKey = ").append(AppConfig.PUBLIC_KEY).append("\n");
        strCfg.append("\n");
        strCfg.append("PrivateKey = ").append(AppConfig.PRIVATE_KEY).append("\n");
        strCfg.append("appver").append(" = ").append(VERSION).append("\n");
        return strCfg.toString();
    }

    /**
     * Config must load first, and Uid is set even if loading failed. Calling init again re-reads
     * every source and overwrites the fields.
     */
    public static void init(Context context) {
        Logger.d(TAG, "init...");
        loadConfig(context);

        AppConfig.Uid = CommonParam.getCUID(context);
    }
}
