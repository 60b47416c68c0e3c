/*
 * Checks that a date-change broadcast re-posts the flash notification only for a finished
 * download. The test writes the flash preferences file directly, sends ACTION_DATE_CHANGED and
 * runs the main looper so the receiver handles it. It then reads the notification with tag
 * "com.baidu.rom.flash" and id 1 from the shadow NotificationManager. With status 1000 nothing is
 * posted; with status 1002 and result 0 the notification carries the finished-download text.
 */
package com.calvilor.bootanimation.downloadlogic.recevier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalReceiverTest {

    /**
     * When the date changes, a finished download's notification is shown again if the flash
     * settings say it is showing; one still downloading is left alone.
     */
    @Test
    public void dateChangeShowsTheFinishedDownloadAgain() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.getSharedPreferences("com.baidu.rom.flash", 0).edit()
                .putBoolean("com.baidu.rom.flash.showing.notification", true)
                .putInt("com.baidu.rom.flash.notification.status", 1000).commit();
        // commit() rather than apply() writes the values at once, so the receiver reads them when
        // the broadcast arrives.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Broadcasts are delivered on the main looper, so without idling it the receiver would not
        // have run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification("com.baidu.rom.flash", 1));

        // Only the status and the result change here; the showing flag set above stays true, so
        // the status decides the outcome.
        app.getSharedPreferences("com.baidu.rom.flash", 0).edit()
                .putInt("com.baidu.rom.flash.notification.status", 1002)
                .putInt("com.baidu.rom.flash.notification.result", 0).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(nm).getNotification("com.baidu.rom.flash", 1);
        assertEquals("下载完成", shadowOf(shown).getContentText());
    }
}
