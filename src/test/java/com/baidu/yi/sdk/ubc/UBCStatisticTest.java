/*
 * Checks, with the network down, that a metric of the profile is stored and one outside it
 * dropped, that a metric keeps at most its MaxItem rows, and that the service stops itself once
 * idle. Nothing is uploaded, so lut stays 0.
 */
package com.baidu.yi.sdk.ubc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.calvilor.bootanimation.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UBCStatisticTest {

    /**
     * Offline, a metric of the profile is stored, one outside it dropped, and a metric keeps at
     * most its profile's MaxItem rows (1007: 31); then the service stops itself.
     */
    @Test
    public void submitStoresProfileMetricsOnlyAndServiceStopsWhenIdle() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is marked disconnected, so submitted metrics stay in storage instead of going up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        UbcHost host = new UbcHost();

        // 0x999 is not in the profile, so it is dropped (count 0 below); 1000 is kept.
        UBCStatistic.getInstance(app).submit(new MetricBuilder(0x999L, 1, (byte) 4, (short) 1));
        UBCStatistic.getInstance(app).submit(new MetricBuilder(1000L, 1, (byte) 4, (short) 1));
        host.runUntil("the service to stop", host::stoppedItself);
        for (int i = 0; i < 33; i++) { // one at a time: stopping drops what is still queued
            // 33 submits of 1007 are two past its MaxItem of 31, so the count stops at 31.
            UBCStatistic.getInstance(app).submit(new MetricBuilder(1007L, i, "0", "0", (short) 0));
            host.runUntil("the service to stop", host::stoppedItself);
        }

        assertEquals(1, StorageManager.getInstance(app).count(1000));
        assertEquals(0, StorageManager.getInstance(app).count(0x999));
        assertEquals(31, StorageManager.getInstance(app).count(1007));
        // A zero lut shows no upload happened while offline.
        assertEquals(0, Configuration.getInstance(app).getLong("lut"));
    }
}
