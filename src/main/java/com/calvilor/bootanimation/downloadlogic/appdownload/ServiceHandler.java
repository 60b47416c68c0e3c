package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs AppDownloadService's work on its handler thread. The message codes come in as the "msg"
 * extra of the start intent.
 */
final class ServiceHandler extends Handler {

    /** Hand the waiting tasks to the pool. */
    static final int MSG_RUN_DOWNLOADS = 1;
    /** A task changed state: refresh the notification and stop once nothing is left. */
    static final int MSG_UPDATE = 2;

    final AppDownloadService service;

    ServiceHandler(AppDownloadService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RUN_DOWNLOADS:
                AppDownloadService.runDownloads();
                AppDownloadService.updateNotification(service);
                break;
            case MSG_UPDATE:
                AppDownloadService.updateNotification(service);
                AppDownloadService.stopIfFinished(service);
                break;
            default:
                break;
        }
    }
}
