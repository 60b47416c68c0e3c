/*
 * Receives helper app download broadcasts and download error broadcasts for
 * RebootAnimSpecActivity. Progress goes to RootAppHelper. Completion either opens the install
 * dialog for a fixed APK name or shows an error toast. The space, SD card and network actions each
 * show a long toast. registerActions must be paired with a single unregisterActions, because
 * unregistering a receiver that is not registered throws.
 */
package com.calvilor.bootanimation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;

final class RebootDownloadReceiver extends BroadcastReceiver {
    final RebootAnimSpecActivity activity;
    
    public RebootDownloadReceiver(RebootAnimSpecActivity rebootAnimSpecActivity) {
        this.activity = rebootAnimSpecActivity;
    }

    public final void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.rom.flash.download.complete");
        intentFilter.addAction("com.baidu.rom.flash.download.progress");
        intentFilter.addAction("broadcast_space_not_enough");
        intentFilter.addAction("broadcast_no_sdcard");
        intentFilter.addAction("broadcast_no_network");
        this.activity.registerReceiver(this, intentFilter);
    }

    public final void unregisterActions() {
        this.activity.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Progress and completion need appHelper, while the three error actions show a toast even
        // without it.
        if (context != null && intent != null) {
            String action = intent.getAction();
            // Intents with a null or empty action are ignored.
            if (!TextUtils.isEmpty(action)) {
                RootAppHelper rootAppHelper;
                int intExtra;
                if ("com.baidu.rom.flash.download.progress".equals(action)) {
                    if (this.activity.appHelper != null) {
                        // Missing extras read as zero, so a progress broadcast without sizes
                        // reports 0 of 0 bytes.
                        intExtra = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
                        long longExtra = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0);
                        long longExtra2 = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0);
                        rootAppHelper = this.activity.appHelper;
                        // Static call; appHelper is read here but not used for the update.
                        RootAppHelper.updateProgress(intExtra, longExtra, longExtra2);
                    }
                } else if ("com.baidu.rom.flash.download.complete".equals(action)) {
                    // Completion broadcasts are dropped while appHelper is null, so a failed
                    // download shows no toast in that case either.
                    if (this.activity.appHelper != null) {
                        rootAppHelper = this.activity.appHelper;
                        RootAppHelper.dismissProgress();
                        // The result defaults to 1, so a broadcast without it counts as a failure;
                        // only 0 records the download in AppPrefs and opens the install dialog.
                        if (intent.getIntExtra("com.baidu.rom.flash.intent.result", 1) == 0) {
                            AppPrefs.setRootAppDownloaded(this.activity);
                            this.activity.appHelper.showInstallDialog(this.activity.mActivity.getString(R.string.use_baidu_root), "DingDongRoot_kaijidonghua.apk");
                        } else {
                            // The error code defaults to 4 when absent, and DownloadUtils maps it
                            // to a message id; -1 means no mapping exists, so the generic unstable
                            // network text is used instead.
                            intExtra = DownloadUtils.getErrorStringId(intent.getIntExtra("com.baidu.rom.flash.intent.result.extra", 4));
                            if (intExtra == -1) {
                                intExtra = R.string.network_unstable;
                            }
                            Toast.makeText(this.activity, intExtra, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if ("broadcast_space_not_enough".equals(action)) {
                    // A duration of 1 is Toast.LENGTH_LONG, the same as the completion toast
                    // above.
                    Toast.makeText(this.activity, R.string.download_space_not_enought, 1).show();
                } else if ("broadcast_no_sdcard".equals(action)) {
                    Toast.makeText(this.activity, R.string.sdcard_err_cannot_find, 1).show();
                } else if ("broadcast_no_network".equals(action)) {
                    Toast.makeText(this.activity, R.string.network_unuse, 1).show();
                }
            }
        }
    }
}
