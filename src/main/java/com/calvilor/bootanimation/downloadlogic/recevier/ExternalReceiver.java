/*
 * When the device date changes, this receiver posts the status notification again, but only if one
 * is meant to be showing and the stored status is not 1000. The notification-click action is
 * accepted and deliberately left unhandled.
 */
package com.calvilor.bootanimation.downloadlogic.recevier;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

public class ExternalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action carry nothing to dispatch on, so they are dropped.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();

        if ("com.calvilor.bootanimation.notification.clicked".equals(action)) {
            // notification clicks need no handling here
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            int statusNow = AppPrefs.getStatus(context);
            if (AppPrefs.isShowingNotification(context)
                    && 1000 != statusNow) {
                Notification statusNotification = DownloadUtils.buildStatusNotification(context);
                if (statusNotification != null) {
                    NotificationManager nm = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The tag and id 1 match those that FlashService cancels, so this replaces the
                    // existing status notification instead of adding a second one.
                    nm.notify("com.baidu.rom.flash", 1,
                            statusNotification);
                }
            }
        }
    }
}
