/*
 * A started service that accepts action intents to begin or cancel a download, a signature check
 * and an MD5 digest check, and to start flashing. Each job runs as a worker created with the
 * shared FlashHandler, which lives on a HandlerThread made in onCreate. At most one job of each
 * kind runs at a time, tracked in three task fields that the handler or a cancel request clears.
 * Each start and user cancel is announced as a broadcast, and onDestroy cancels whatever is still
 * running before stopping the looper.
 */
package com.calvilor.bootanimation.downloadlogic.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.calvilor.bootanimation.downloadlogic.download.DigestVerifier;
import com.calvilor.bootanimation.downloadlogic.download.DownloadThread;
import com.calvilor.bootanimation.downloadlogic.download.RomFlashVerifier;

public class FlashService extends Service {

    /**
     * Also used to name the worker HandlerThread.
     */
    static final String TAG = FlashService.class.getSimpleName();

    private Looper looper = null;
    private FlashHandler handler = null;
    /**
     * Package-visible so FlashHandler can null these when a task reports completion. A non-null
     * field means that task is running and blocks a second start.
     */
    DownloadThread downloadTask = null;
    RomFlashVerifier signatureTask = null;
    DigestVerifier digestTask = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients communicate only through the intents handled in
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The handler gets the looper of its own thread, so message handling, including the root
        // flash command, stays off the main thread.
        HandlerThread flashThread = new HandlerThread(TAG + "flash");
        flashThread.start();
        looper = flashThread.getLooper();
        handler = new FlashHandler(this, this, looper);
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            // Both flags are false here, matching a cancel request that sets neither the
            // delete-file nor the paused extra.
            downloadTask.cancel(false, false);
            downloadTask = null;
        }
        if (signatureTask != null) {
            signatureTask.cancel();
            signatureTask = null;
        }
        if (digestTask != null) {
            digestTask.cancel();
            digestTask = null;
        }
        if (looper != null) {
            // Quitting the looper ends the HandlerThread, and any messages still queued are
            // dropped.
            looper.quit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            // A restart of this sticky service can deliver a null intent. It is ignored and the
            // service stays sticky.
            return Service.START_STICKY;
        }

        String action = intent.getAction();

        if ("com.baidu.rom.flash.download".equals(action)) {
            // A second download request while one is running is ignored, with no broadcast.
            if (downloadTask == null) {
                sendBroadcast(new Intent("com.baidu.rom.flash.download.start"));

                String uri = intent.getStringExtra("com.baidu.rom.flash.request.uri");
                String localFileName = intent.getStringExtra("com.baidu.rom.flash.local.file.name");
                boolean showProgress = intent.getBooleanExtra("com.baidu.rom.flash.show.progress", false);
                boolean resumeDownload = intent.getBooleanExtra("com.baidu.rom.flash.resume.download", false);
                boolean showNotification = intent.getBooleanExtra("com.baidu.rom.flash.show.notification", false);

                downloadTask = new DownloadThread(this, handler, uri, localFileName, showProgress, resumeDownload, showNotification);
                downloadTask.start();
            }
        } else if ("com.baidu.rom.flash.cancel.download".equals(action)) {
            // This stays false when no download is running, so a cancel with nothing active still
            // removes the notification.
            boolean isPaused = false;
            if (downloadTask != null) {
                boolean isCancelAndDeleteFile = intent.getBooleanExtra("com.baidu.rom.flash.cancel.and.delete.file", false);
                isPaused = intent.getBooleanExtra("com.baidu.rom.flash.cancel.by.paused", false);
                downloadTask.cancel(isCancelAndDeleteFile, isPaused);
                downloadTask = null;
                sendBroadcast(new Intent("com.baidu.rom.flash.download.user.cancel"));
            }

            // A pause keeps the status notification (the same tag and id 1 that ExternalReceiver
            // posts), while any other cancel removes it.
            if (!isPaused) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel("com.baidu.rom.flash", 1);
            }
        } else if ("com.baidu.rom.flash.signature.verify".equals(action)) {
            if (signatureTask == null) {
                sendBroadcast(new Intent("com.baidu.rom.flash.signature.verify.start"));

                String filePath = intent.getStringExtra("com.baidu.rom.flash.file.path");
                boolean showProgress = intent.getBooleanExtra("com.baidu.rom.flash.show.progress", false);

                signatureTask = new RomFlashVerifier(this, handler, filePath, showProgress);
                signatureTask.start();
            }
        } else if ("com.baidu.rom.flash.cancel.signature.verify".equals(action)) {
            if (signatureTask != null) {
                signatureTask.cancel();
                signatureTask = null;
                sendBroadcast(new Intent("com.baidu.rom.flash.signature.verify.user.cancel"));
            }

        } else if ("com.baidu.rom.flash.digest.verify".equals(action)) {
            if (digestTask == null) {
                sendBroadcast(new Intent("com.baidu.rom.flash.digest.verify.start"));

                String filePath = intent.getStringExtra("com.baidu.rom.flash.file.path");
                String expectedDigest = intent.getStringExtra("com.baidu.rom.flash.expected.digest");
                boolean showProgress = intent.getBooleanExtra("com.baidu.rom.flash.show.progress", false);
                // The digest algorithm is fixed to MD5, and expectedDigest is passed through from
                // the caller unchanged.
                digestTask = new DigestVerifier(this, handler, filePath, "MD5", expectedDigest, showProgress);
                digestTask.start();
            }
        } else if ("com.baidu.rom.flash.cancel.digest.verify".equals(action)) {
            if (digestTask != null) {
                digestTask.cancel();
                digestTask = null;
                sendBroadcast(new Intent("com.baidu.rom.flash.digest.verify.user.cancel"));
            }
        } else if ("com.baidu.rom.flash.install".equals(action)) {
            // Flashing has no task field and no guard, so each install request queues another
            // start-flash message on the handler thread.
            handler.sendEmptyMessage(FlashHandler.ROM_FLASH_START_FLASH);
        }

        int result = Service.START_STICKY;
        return result;
    }

}
