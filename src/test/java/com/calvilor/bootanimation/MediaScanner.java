package com.calvilor.bootanimation;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's media scanner, for the tests that use it (@Config(shadows = MediaScanner.class)):
 * a scan the app asks for is run in the media library stand-in (stubs.MediaProvider) on a thread
 * of its own, and the app's listener is told as the scanner would tell it.
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(() -> {
            for (String path : paths) {
                Uri uri = scan(context, path);
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }).start();
    }

    /** Scans a file or a folder (null: the whole storage) into the media library. */
    public static Uri scan(Context context, String path) {
        Bundle result = context.getContentResolver().call(Uri.parse("content://media"), "scan", path, null);
        return result == null || result.getString("uri") == null ? null : Uri.parse(result.getString("uri"));
    }
}
