package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.DialogActivity;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

/**
 * AppDownloadService's receiver. When the downloads move to the mobile network, the queue is held
 * and DialogActivity asks whether to go on; its answer comes back as the ok or cancel broadcast.
 */
final class NetworkReceiver extends BroadcastReceiver {

    final AppDownloadService service;

    NetworkReceiver(AppDownloadService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (DownloadUtils.isWifiConnected(context)) {
                // Back on Wi-Fi, a pending question no longer matters.
                if (AppDownloadService.isPaused()) {
                    AppDownloadService.setPaused(false);
                    AppDownloadService.handler.sendEmptyMessage(ServiceHandler.MSG_RUN_DOWNLOADS);
                }
            } else if (DownloadUtils.isMobileConnected(context) && !AppPrefs.isWifiOnly(context)) {
                // With Wi-Fi only set, DownloadTask stops by itself; otherwise ask once.
                AppDownloadService.downloader.updateTaskCounts();
                if (AppDownloadService.doneCount > AppDownloadService.idleThreshold
                        && !AppDownloadService.isPaused() && !DialogActivity.visible) {
                    AppDownloadService.setPaused(true);
                    Intent dialog = new Intent(service, DialogActivity.class);
                    dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialog.putExtra("title", R.string.download_mobile_network_title);
                    dialog.putExtra("message", R.string.download_mobile_network_message);
                    dialog.putExtra("ok", R.string.btn_continue);
                    dialog.putExtra("cancel", R.string.software_cancel_btn_text);
                    service.startActivity(dialog);
                }
            }
        } else if ("com.baidu.easyroot.action.dialog.ok".equals(action)) {
            AppDownloadService.setPaused(false);
            AppDownloadService.handler.sendEmptyMessage(ServiceHandler.MSG_RUN_DOWNLOADS);
        } else if ("com.baidu.easyroot.action.dialog.cancel".equals(action)) {
            // Running and queued tasks stop with status 5; the use button offers to go on later.
            AppDownloadService.setPaused(false);
            AppDownloadService.downloader.pauseAll();
        }
    }
}
