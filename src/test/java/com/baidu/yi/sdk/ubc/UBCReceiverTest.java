/*
 * Checks that a connectivity broadcast makes the statistics SDK upload the traffic metric and
 * check in, and that a second broadcast on the same day adds no further check-in. A first, large
 * metric goes up over the mobile network to set lut and give the traffic counter bytes to report;
 * lut is then pushed back past a day so the next broadcast finds the cycle passed.
 */
package com.baidu.yi.sdk.ubc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.yi.sdk.ubc.util.Configuration;
import com.calvilor.bootanimation.StandIns;

import java.nio.ByteBuffer;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UBCReceiverTest {

    /**
     * Network up reports the month's traffic (metric 1007: mobile, then wifi KiB; here an upload
     * on the mobile network), uploaded once the cycle has passed, and checks in once a day.
     */
    @Test
    public void networkUpReportsTrafficAndChecksInOnceADay() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        Configuration registry = Configuration.getInstance(app);
        UbcHost host = new UbcHost();
        // Seeded random letters, so every run sends the same 8000 characters, enough for the
        // mobile count checked at the end to reach 4 KiB.
        char[] text = new char[8000];
        Random random = new Random(1);
        for (int i = 0; i < text.length; i++) {
            text[i] = (char) ('a' + random.nextInt(26));
        }
        UBCStatistic.getInstance(app).submit(new MetricBuilder(1000L, 1, new String(text), "", (short) 1));
        host.runUntil("the upload", () -> registry.getLong("lut") > 0);
        // Puts lut a day and one millisecond back, so the next network-up sees the cycle as
        // passed.
        registry.setLong("lut", System.currentTimeMillis() - 24 * 3600 * 1000L - 1);
        // Counts taken before the broadcasts, so the assertions measure only what they add.
        int records = UbcHost.kept("records.txt").size();
        int checkins = UbcHost.kept("checkins.txt").size();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runUntil("the traffic upload and the check-in",
                () -> UbcHost.kept("records.txt").size() > records && registry.getLong("lct") > 0);
        // A second broadcast within the same day: its intents are handed over and given a second,
        // so an extra check-in would show.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.deliver();
        StandIns.waitFor(1000);

        assertEquals(checkins + 1, UbcHost.kept("checkins.txt").size());
        String traffic = UbcHost.kept("records.txt").get(records);
        assertTrue(traffic, traffic.startsWith("appid=1000 id=400003ef "));
        ByteBuffer payload = UbcHost.payload(traffic);
        // Skips the payload's leading int; the mobile string comes next, then the wifi one.
        payload.getInt();
        int mobileKiB = Integer.parseInt(UbcHost.string(payload));
        assertEquals("0", UbcHost.string(payload));
        assertTrue("mobile KiB " + mobileKiB, mobileKiB >= 4);
    }
}
