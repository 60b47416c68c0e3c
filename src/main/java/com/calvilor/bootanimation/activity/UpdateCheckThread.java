/*
 * Background thread that checks for a newer app version and, when one is found, hands its details
 * to LauncherActivity's mainHandler as message 1. The network check runs on this thread, away from
 * the UI thread, and the handler builds the dialog on its own thread.
 */
package com.calvilor.bootanimation.activity;

import android.os.Bundle;
import android.os.Message;

import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.util.UpdateChecker;

final class UpdateCheckThread extends Thread {
    final LauncherActivity activity;
    
    UpdateCheckThread(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public final void run() {
        try {
            // Without a connection nothing is checked and no message is sent.
            if (DownloadUtils.isNetworkConnected(this.activity)) {
                UpdateChecker updateChecker = new UpdateChecker(this.activity);
                if (updateChecker.checkForUpdate(false)) {
                    String versionName = updateChecker.getVersionName();
                    String apkFileName = updateChecker.getApkFileName();
                    String downloadUrl = updateChecker.getDownloadUrl();
                    String versionDetail = updateChecker.getVersionDetail();
                    String forceFlag = updateChecker.getForceFlag();
                    String updateTime = updateChecker.getUpdateTime();
                    // obtainMessage ties the message to mainHandler, and these keys match the ones
                    // LauncherUpdateHandler reads for message 1; a missing key would reach it as
                    // null.
                    Message obtainMessage = this.activity.mainHandler.obtainMessage(1);
                    Bundle bundle = new Bundle();
                    bundle.putString("versionname", versionName);
                    bundle.putString("appName", apkFileName);
                    bundle.putString("url", downloadUrl);
                    bundle.putString("force", forceFlag);
                    bundle.putString("updatetime", updateTime);
                    bundle.putString("versiondetail", versionDetail);
                    obtainMessage.setData(bundle);
                    this.activity.mainHandler.sendMessage(obtainMessage);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
