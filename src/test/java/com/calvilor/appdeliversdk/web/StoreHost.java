package com.calvilor.appdeliversdk.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.baidu.yi.sdk.ubc.UBCService;
import com.baidu.yi.sdk.ubc.UbcHost;
import com.calvilor.bootanimation.StandIns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The parts of the web store that Robolectric does not run, for the tests: the WebView's fetch of
 * the page and the script's calls read from it, and the system DownloadManager's transfer and the
 * local file name its provider reports.
 */
final class StoreHost {

    private StoreHost() {
    }

    /** The system DownloadManager as it answers an app of targetSdk 16: with the local file name. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public String getString(int column) {
                    if (column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) {
                        return Uri.parse(getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                    }
                    return super.getString(column);
                }
            };
        }
    }

    /**
     * What the app reported to the statistics SDK since the last call: for each metric 1000 that it
     * started UBCService with, its two strings ("action:source", then the details).
     */
    static List<String> reported(Application app) {
        List<String> reported = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (UBCService.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getLongExtra("METRICID", 0) == 1000) {
                ByteBuffer payload = ByteBuffer.wrap(intent.getByteArrayExtra("METRICDATA")).order(ByteOrder.nativeOrder());
                payload.getInt();
                reported.add(UbcHost.string(payload) + " " + UbcHost.string(payload));
            }
        }
        return reported;
    }

    /**
     * Sends a system broadcast to the receivers that the manifest declares for it, as Android
     * does: Robolectric registers manifest receivers with their actions only, so an intent with
     * data (package:...) would reach none.
     */
    static void broadcast(Application app, Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            throw new AssertionError("no receiver declared for " + intent);
        }
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        StandIns.waitFor(0);
    }

    /** Fetches a URL as the WebView or the DownloadManager would, into a file or as text. */
    static String fetch(String url, File to) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            if (to != null) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return null;
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The arguments of the page's first call android.<method>('...', ...) after the text after. */
    static String[] call(String page, String method, String after) {
        Matcher m = Pattern.compile("android\\." + method + "\\(((?:'[^']*',?\\s*)*)\\)")
                .matcher(page.substring(page.indexOf(after)));
        if (!m.find()) {
            throw new AssertionError("no android." + method + " in the page");
        }
        return m.group(1).replaceAll("^'|'$", "").split("',\\s*'", -1);
    }
}
