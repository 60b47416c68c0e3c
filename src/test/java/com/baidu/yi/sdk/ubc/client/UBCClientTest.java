/*
 * Seeds storage with one row of metric 0x407 and four rows of 0x459 and sets lut, then sends a
 * connectivity broadcast so the client checks in. UbcHost keeps checkins.txt with one line per
 * check-in, giving what it sent and what came back. The test reads only the lines added after the
 * count it took first, so lines from earlier tests do not matter. It checks the registry,
 * ProfileManager's list of valid metrics, the trimmed row counts and the saved profile.xml. It
 * then moves lct back a day to get a second check-in.
 */
package com.baidu.yi.sdk.ubc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.yi.sdk.ubc.UbcHost;
import com.baidu.yi.sdk.ubc.parser.ProfileManager;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.calvilor.bootanimation.StandIns;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UBCClientTest {

    /**
     * The check-in sends the profile version; the newer profile that comes back replaces the
     * stored one, drops the rows of the metrics it no longer lists and trims those of a metric
     * whose MaxItem it lowers; the next check-in is told the profile is up to date.
     */
    @Test
    public void checkinAnswerWithNewerProfileReplacesIt() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        Configuration registry = Configuration.getInstance(app);
        StorageManager storage = StorageManager.getInstance(app);
        UbcHost host = new UbcHost();
        storage.insert(0x407, 1, new byte[] {1}, 100);
        for (int i = 0; i < 4; i++) {
            storage.insert(0x459, 1, new byte[] {1}, 100);
        }
        registry.setLong("lut", System.currentTimeMillis());
        // Each check-in adds one line, so get(checkins) is the first one from this test and
        // get(checkins + 1) the second.
        int checkins = UbcHost.kept("checkins.txt").size();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runUntil("the check-in", () -> registry.getLong("lct") > 0);

        assertEquals("pv=0 answered=2", UbcHost.kept("checkins.txt").get(checkins));
        assertEquals(2, registry.getInt("pv"));
        // mft holds the profile's FlowThreshold times 1024: 2048 * 1024 = 2097152.
        assertEquals(2048 * 1024, registry.getInt("mft"));
        ProfileManager profiles = ProfileManager.getInstance(app, registry, storage);
        assertFalse(profiles.isValidMetric(0x407));
        assertTrue(profiles.isValidMetric(0x459));
        // The 0x407 rows are all gone, and the four 0x459 rows are down to two.
        assertEquals(0, storage.count(0x407));
        assertEquals(2, storage.count(0x459));
        String saved = new String(Files.readAllBytes(app.getFileStreamPath("profile.xml").toPath()),
                StandardCharsets.UTF_8);
        // The saved file is checked as text: it must carry the new threshold and no longer name
        // metric 0x407.
        assertTrue(saved, saved.contains("<FlowThreshold>2048</FlowThreshold>") && !saved.contains("0x00000407"));

        // Moves lct back 24 h (86,400,000 ms) so the next broadcast leads to another check-in.
        registry.setLong("lct", System.currentTimeMillis() - 24 * 3600 * 1000L);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // lct is already nonzero, so the test waits for a new line in the log instead.
        host.runUntil("the second check-in", () -> UbcHost.kept("checkins.txt").size() > checkins + 1);
        assertEquals("pv=2 answered=none", UbcHost.kept("checkins.txt").get(checkins + 1));
    }
}
