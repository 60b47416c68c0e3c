/*
 * Receives download progress and completion broadcasts for LauncherActivity and passes them to
 * RootAppHelper. registerActions must run before broadcasts can arrive, and unregisterActions must
 * run once afterwards, because unregistering a receiver that is not registered throws. Nothing
 * happens while the activity's downloadHelper is null, and LauncherUpdateHandler sets that field
 * when it shows the update dialog.
 */
package com.calvilor.bootanimation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;

final class LauncherDownloadReceiver extends BroadcastReceiver {
    final LauncherActivity activity;
    
    public LauncherDownloadReceiver(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public final void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.rom.flash.download.complete");
        intentFilter.addAction("com.baidu.rom.flash.download.progress");
        this.activity.registerReceiver(this, intentFilter);
    }

    public final void unregisterActions() {
        this.activity.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before downloadHelper exists are dropped, not queued.
        if (context != null && intent != null && this.activity.downloadHelper != null) {
            String action = intent.getAction();
            RootAppHelper rootAppHelper;
            if ("com.baidu.rom.flash.download.progress".equals(action)) {
                // Missing extras read as zero, so a progress broadcast without sizes reports 0 of
                // 0 bytes.
                int intExtra = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
                long longExtra = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0);
                long longExtra2 = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0);
                rootAppHelper = this.activity.downloadHelper;
                RootAppHelper.updateProgress(intExtra, longExtra, longExtra2);
            } else if ("com.baidu.rom.flash.download.complete".equals(action)) {
                rootAppHelper = this.activity.downloadHelper;
                RootAppHelper.dismissProgress();
                // The result defaults to 1, so only an explicit 0 counts as success; only then is
                // the download recorded in AppPrefs and the install dialog opened for
                // selectedPath.
                if (intent.getIntExtra("com.baidu.rom.flash.intent.result", 1) == 0) {
                    AppPrefs.setRootAppDownloaded(context);
                    this.activity.downloadHelper.showInstallDialog(this.activity.getString(R.string.app_name), this.activity.selectedPath);
                }
            }
        }
    }
}
