/*
 * Main-thread handler for LauncherActivity that turns message 1 from UpdateCheckThread into an
 * update dialog and ignores every other code; the bundle keys read here match the ones that thread
 * writes.
 */
package com.calvilor.bootanimation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;

final class LauncherUpdateHandler extends Handler {
    final LauncherActivity activity;
    
    LauncherUpdateHandler(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                Bundle data = message.getData();
                // A fresh RootAppHelper is stored before the dialog shows, and from then on
                // LauncherDownloadReceiver starts forwarding download broadcasts to it.
                this.activity.downloadHelper = new RootAppHelper(this.activity);
                LauncherActivity.createUpdateDialog(this.activity, data.getString("versionname"), data.getString("appName"), data.getString("url"), data.getString("versiondetail"), data.getString("force"), data.getString("updatetime")).show();
                return;
            default:
                return;
        }
    }
}
