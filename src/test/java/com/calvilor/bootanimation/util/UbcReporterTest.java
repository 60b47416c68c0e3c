/*
 * Clicks the About entry of the settings list and checks the statistics record that reaches the
 * server kept by UbcHost. The number of records before the click is the baseline, so the new
 * record is read at that index. Its payload begins with a timestamp in seconds, then the event
 * byte, then a short value, read in that order.
 */
package com.calvilor.bootanimation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.baidu.yi.sdk.ubc.UbcHost;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.activity.AboutActivity;
import com.calvilor.bootanimation.activity.SettingsActivity;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UbcReporterTest {

    /** The settings screen's "about" reports event 13 (metric 1000), which reaches the server. */
    @Test
    public void aboutClickReachesStatisticsServer() throws Exception {
        StandIns.install();
        UbcHost host = new UbcHost();
        // Earlier runs may already have kept records, so the new record is the one at index
        // before.
        int before = UbcHost.kept("records.txt").size();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ListView list = settings.getListView();
        // A real row view from the adapter is passed for position 3, the About entry.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        host.runUntil("the upload", () -> UbcHost.kept("records.txt").size() > before);

        assertTrue(StandIns.startNext(settings) instanceof AboutActivity);
        String record = UbcHost.kept("records.txt").get(before);
        assertTrue(record, record.startsWith("appid=1000 id=400003e8 "));
        ByteBuffer payload = UbcHost.payload(record);
        // The first int is a Unix time in seconds, accepted within 60 seconds of now.
        assertTrue(Math.abs(payload.getInt() - System.currentTimeMillis() / 1000) < 60);
        // After the timestamp come one byte for event 13 and a short of 1, each read from the
        // buffer's current position.
        assertEquals(13, payload.get());
        assertEquals(1, payload.getShort());
    }
}
