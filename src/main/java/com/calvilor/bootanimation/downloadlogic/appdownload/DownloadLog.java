/*
 * Writes debug log lines under one fixed tag, joining the caller's tag and message with "::".
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.util.Log;

public final class DownloadLog {
    public static void log(String tag, String message) {
        Log.d("DownloadFlashFiles", tag + "::" + message);
    }
}
