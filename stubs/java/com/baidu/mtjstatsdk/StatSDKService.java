/*
 * Stand-in for Baidu's MTJ statistics SDK (com.baidu.mtjstatsdk), an outside SDK that no registry
 * serves. It sends nothing anywhere: it records each call so that a run can see what was reported.
 */
package com.baidu.mtjstatsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatSDKService {

    /** Each call as "method:arguments", in the order made. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setAppChannel(Context context, String channel, boolean saveChannel, String appKey) {
        calls.add("setAppChannel:" + channel);
    }

    public static void setAppVersionName(String versionName, String appKey) {
        calls.add("setAppVersionName:" + versionName);
    }

    public static void setLogSenderDelayed(int seconds, String appKey) {
        calls.add("setLogSenderDelayed:" + seconds);
    }

    public static void onEvent(Context context, String eventId, String label, int count, String appKey) {
        calls.add("onEvent:" + eventId + ":" + label + ":" + count);
    }
}
