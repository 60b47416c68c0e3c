/*
 * Submits one metric through UBCStatistic and runs the SDK until lut is set and the service has
 * stopped itself. It then reads records.txt, which UbcHost keeps with one line per record
 * received, and checks that storage is empty.
 */
package com.baidu.yi.sdk.ubc.client;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.yi.sdk.ubc.MetricBuilder;
import com.baidu.yi.sdk.ubc.UBCStatistic;
import com.baidu.yi.sdk.ubc.UbcHost;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.BytesUtil;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.calvilor.bootanimation.StandIns;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UBCTransportThreadTest {

    /** A stored metric goes up gzipped on the mobile network; the rows go and "lut" is stamped. */
    @Test
    public void uploadSendsStoredRecordsAndDeletesThem() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        Configuration registry = Configuration.getInstance(app);
        UbcHost host = new UbcHost();
        // Lines left by earlier tests are counted here, so this upload's record is expected at
        // index before.
        int before = UbcHost.kept("records.txt").size();
        MetricBuilder metric = new MetricBuilder(1000L, 1234, (byte) 5, (short) 1);

        UBCStatistic.getInstance(app).submit(metric);
        host.runUntil("the upload", () -> registry.getLong("lut") > 0);
        host.runUntil("the service to stop", host::stoppedItself);

        List<String> records = UbcHost.kept("records.txt");
        assertEquals(before + 1, records.size());
        // The record line holds the appid, the id in hex and the metric's buffer in hex. The id's
        // low 16 bits, 0x03e8, equal the 1000 given to the builder.
        assertEquals("appid=1000 id=400003e8 " + BytesUtil.toHexString(metric.buffer(), ""), records.get(before));
        // storage.count(-1) must be 0 once the uploaded rows are deleted.
        assertEquals(0, StorageManager.getInstance(app).count(-1));
    }
}
