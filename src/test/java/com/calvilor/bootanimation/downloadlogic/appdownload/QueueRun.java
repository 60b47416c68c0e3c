package com.calvilor.bootanimation.downloadlogic.appdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.calvilor.bootanimation.OnlineRuns;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.downloadlogic.utilis.DialogActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The detail screen's use button pressed while the phone is on the mobile network, with the
 * download queue's service running: the service holds the queue and asks through DialogActivity
 * whether to go on.
 */
final class QueueRun {

    Activity detail;
    ServiceController<AppDownloadService> service;
    String url;

    /** Gives the service the start commands the app asked for, as the system would. */
    void deliver() {
        Intent intent;
        while ((intent = shadowOf(detail.getApplication()).getNextStartedService()) != null) {
            if (AppDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    DialogActivity queueAndAsk() throws Exception {
        detail = OnlineRuns.openDetail("水墨山水");
        url = StandIns.server.baseUrl() + "/bootanimation/zip/bootanimation107.zip";
        service = Robolectric.buildService(AppDownloadService.class).create();
        detail.findViewById(R.id.use).performClick();
        // the phone is on the mobile network (Robolectric's default) and says so
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(50);
        deliver();
        NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        OnlineRuns.waitUntil(() -> shadowOf(notifications).getNotification(1) != null, 5000);
        assertEquals(10, state());
        DialogActivity dialog = (DialogActivity) StandIns.startNext(detail);
        assertNotNull(dialog);
        assertEquals(dialog.getString(R.string.download_mobile_network_message),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return dialog;
    }

    /** The item's state in the queue's table, -1 without a row. */
    int state() {
        // the queue's table, where the first screen of this run opened it
        String path = AppDownloadDbHelper.getInstance(detail).context.getDatabasePath("downloadapp.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0);
                Cursor row = db.query("downloadapp", new String[] {"state"}, "request_url=?", new String[] {url}, null, null, null)) {
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }
}
