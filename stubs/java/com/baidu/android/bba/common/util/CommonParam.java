/*
 * Stand-in for Baidu's device-id helper (com.baidu.android.bba.common.util.CommonParam), an outside
 * SDK that no registry serves. The id is worked out from the device's ANDROID_ID and never null.
 */
package com.baidu.android.bba.common.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class CommonParam {

    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "0";
        }
    }
}
