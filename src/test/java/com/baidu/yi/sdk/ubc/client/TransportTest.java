/*
 * Submits a metric with the upload address pointed at a port where nothing is served, then runs
 * the SDK until the upload fails and the service stops. A connectivity broadcast then starts a
 * check-in, which also fails. The registry values luft, lut, lct and pv are polled and asserted as
 * plain numbers. UbcHost.runUntil pumps pending work until each condition holds, so the steps must
 * run in this order.
 */
package com.baidu.yi.sdk.ubc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.yi.sdk.ubc.MetricBuilder;
import com.baidu.yi.sdk.ubc.UBCStatistic;
import com.baidu.yi.sdk.ubc.UbcHost;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.calvilor.bootanimation.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /**
     * With the server unreachable, a failed upload keeps its rows and stamps the failure, and a
     * failed check-in is stamped too, so the SDK waits instead of retrying at once.
     */
    @Test
    public void unreachableServerKeepsRowsAndStampsFailures() throws Exception {
        StandIns.install();
        ShadowSystemProperties.override("com.baidu.yi.sdk.ubc.url", "http://127.0.0.1:1/UBC.php");
        Application app = RuntimeEnvironment.getApplication();
        Configuration registry = Configuration.getInstance(app);
        UbcHost host = new UbcHost();

        UBCStatistic.getInstance(app).submit(new MetricBuilder(1000L, 1, (byte) 4, (short) 1));
        // The test waits on luft rather than on the stop alone, so the failure is already recorded
        // when the assertions below run.
        host.runUntil("the failed upload", () -> registry.getLong("luft") > 0);
        host.runUntil("the service to stop", host::stoppedItself);
        // The one row of metric 1000 is still stored, and lut stays 0 because no upload succeeded.
        assertEquals(1, StorageManager.getInstance(app).count(1000));
        assertEquals(0, registry.getLong("lut"));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runUntil("the failed check-in", () -> registry.getLong("lct") > 0);
        // After the failed check-in the status is false and pv is still 0; the row count has only
        // a lower bound, not an exact value.
        assertFalse(UBCClient.getInstance(null).getCheckinStatus());
        assertEquals(0, registry.getInt("pv"));
        assertTrue(StorageManager.getInstance(app).count(1000) >= 1);
    }
}
