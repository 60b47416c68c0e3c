package com.baidu.yi.sdk.ubc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.yi.sdk.ubc.util.Configuration;
import com.baidu.yi.sdk.ubc.util.UBCConstants.Event;

/**
 * Process-wide singleton built from the first context passed in. Uid, channel and version are
 * static and shared by every caller.
 */
public class UBCStatistic {

    private static UBCStatistic INSTANCE = null;
    private static String Uid = null;
    private static String ChannelId = "";
    private static String VersionName = "0";

    private Context mContext = null;
    private Configuration mConfig = null;

    private UBCStatistic(Context context) {
        mContext = context.getApplicationContext();
        mConfig = Configuration.getInstance(mContext);
    }

    public static String getChannelId() {
        return ChannelId;
    }

    /**
     *
     * get the instance of UBC statistic.
     *
     * @param context
     *            Context
     * @return UBCStatistic
     */
    public static UBCStatistic getInstance(Context context) {
        // A null uid and an empty channel leave previously set values unchanged, because the
        // setters ignore empty input.
        return getInstance(context, null, "");
    }

    /**
     * Only the first call's application context is kept for startService. Later calls reuse the instance but
     * still update uid and channel.
     */
    public static UBCStatistic getInstance(Context context, String uid, String channelId) {
        if (INSTANCE == null) {
            INSTANCE = new UBCStatistic(context);
        }
        String versionCode = getVersionName();
        // An unset version, or the "0" fallback from a failed lookup, triggers another package
        // lookup on each call.
        if (TextUtils.isEmpty(versionCode) || versionCode == "0") {
            setVersionName(context, null);
        }
        setUID(uid);
        setChannelId(channelId);
        return INSTANCE;
    }

    /**
     *
     * get UID.
     *
     * @return String
     */
    public static String getUID() {
        return Uid;
    }

    /**
     *
     * get VersionName.
     *
     * @return String
     */
    public static String getVersionName() {
        return VersionName;
    }

    /**
     *
     * compare two strings whether they are equal.
     *
     * @param str1
     *            first string
     * @param str2
     *            second string
     * @return true if both are empty OR both are not empty and are equal
     */
    @SuppressWarnings("unused")
    private boolean isSameString(String str1, String str2) {
        boolean isStr1Empty = TextUtils.isEmpty(str1);
        boolean isStr2Empty = TextUtils.isEmpty(str2);

        if (isStr1Empty && isStr2Empty) {
            return true;
        } else if (!isStr1Empty && !isStr2Empty) {
            return str1.equals(str2);
        } else {
            return false;
        }
    }

    /**
     *
     * set the ChannelId if not empty and changed.
     *
     * @param channelId
     *            the channel id
     */
    private static void setChannelId(String channelId) {
        // An empty channel never clears one already set.
        if (TextUtils.isEmpty(channelId) || ChannelId == channelId) {
            return;
        }
        ChannelId = channelId;
    }

    /**
     *
     * set the UID if not empty.
     *
     * @param uid
     *            UID string
     */
    private static void setUID(String uid) {
        // An empty uid never clears one already set.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Uid = uid;
    }

    /**
     *
     * set the VersionName, falling back to the package's version name when empty.
     *
     * @param context
     *            Context
     * @param versionName
     *            versionName string
     */
    private static void setVersionName(Context context, String versionName) {
        if (!TextUtils.isEmpty(versionName)) {
            VersionName = versionName;
        } else {
            try {
                // The package's versionName may itself be null, which also causes a retry on the
                // next getInstance.
                VersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                VersionName = "0";
                e.printStackTrace();
            }
        }
    }

    /**
     * submit the UBC log.
     *
     * @param builder
     *            UBC log MetricBuilder
     */
    public void submit(MetricBuilder builder) {
        // The service dispatches on "EVENT". The payload is copied by buffer() at this point, so
        // later appends to the builder do not change it.
        Intent intent = new Intent();
        intent.setClass(mContext, UBCService.class);
        intent.putExtra("EVENT", Event.SUBMIT_DATA);
        intent.putExtra("METRICID", builder.getMetricId());
        intent.putExtra("METRICDATA", builder.buffer());
        mContext.startService(intent);
    }
}
