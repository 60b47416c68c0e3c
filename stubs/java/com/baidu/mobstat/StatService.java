/*
 * Stand-in for Baidu's mobile statistics service (com.baidu.mobstat), an outside SDK that no
 * registry serves. It sends nothing anywhere: it records each call so that a run can see what the
 * app reported.
 */
package com.baidu.mobstat;

import android.app.Fragment;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {

    /** Each call as "method:arguments", in the order made. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        calls.add("setAppChannel:" + channel);
    }

    public static void onEvent(Context context, String eventId, String label) {
        calls.add("onEvent:" + eventId + ":" + label);
    }

    public static void onResume(Context context) {
        calls.add("onResume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause:" + context.getClass().getSimpleName());
    }

    public static void onResume(Fragment fragment) {
        calls.add("onResume:" + fragment.getClass().getSimpleName());
    }

    public static void onPause(Fragment fragment) {
        calls.add("onPause:" + fragment.getClass().getSimpleName());
    }
}
