/*
 * Runs app downloads on a three-thread pool and shows their progress in notifications, as a
 * started service that allows no binding. onCreate creates the pool and gets the DownloadManager2
 * instance. It also registers a NetworkReceiver for connectivity changes and two dialog actions,
 * and starts a low-priority HandlerThread whose ServiceHandler receives the work. onStartCommand
 * passes the integer "msg" extra of a start intent to that handler. Static fields share the
 * downloader, executor, handler, pause flag and counters. The counters are read right after the
 * downloader's count-update calls. onDestroy undoes what onCreate set up and cancels both
 * notifications.
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.activity.LauncherActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class AppDownloadService extends Service {
    /**
     * Stays null until onCreate runs, so runDownloads, stopIfFinished and updateNotification need
     * the service to be created first.
     */
    static DownloadManager2 downloader;

    private static ExecutorService executor;
    NetworkReceiver connectivityReceiver = null;

    /**
     * Volatile so that pool and handler threads see each other's writes. The helpers below read
     * these counters only after calling updateTaskCounts or updateNotificationCounts on the
     * downloader.
     */
    public static volatile int doneCount = 0;
    public static volatile int stepCount = 0;
    public static volatile int eventCount = 0;

    public static volatile int retryCount = 0;
    public static volatile int skippedCount = 0;
    public static volatile int idleThreshold = 0;
    public static volatile int totalCount = 0;

    public static volatile int startingCount = 0;
    public static volatile int failedCount = 0;
    public static volatile int waitingCount = 0;
    public static volatile int downloadingCount = 0;
    public static volatile int completedCount = 0;

    /**
     * Indicates if the service is running.
     */
    static volatile boolean serviceRunning = false;

    private static volatile boolean paused = false;

    /**
     * The handler giving the work to the downloader.
     */
    public static Handler handler;

    public static String toastMessage=" ";

    public static void setToastMessage(String message) {
        toastMessage=message;
    }

    /**
     * Synchronized on the class, so two callers never process the waiting tasks at the same time.
     * The tasks run on the shared pool.
     */
    public static synchronized void runDownloads() {
        downloader.processWaitingTasks(executor);
    }


    public static void setPaused(boolean paused) {
        AppDownloadService.paused = paused;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Stops the service once doneCount is no more than idleThreshold. For example, with both at 0
     * it stops.
     */
    static void stopIfFinished(AppDownloadService service) {
        downloader.updateTaskCounts();
        if (doneCount <= idleThreshold) {
            serviceRunning = false;
            service.stopSelf();
        }
    }

    // Shows the summary notification once nothing is pending, otherwise the progress notification.
    static void updateNotification(AppDownloadService service) {
        downloader.updateNotificationCounts();
        // When totalCount is 0, no notification is posted or cancelled.
        if (totalCount > 0) {
            // Nothing is downloading, waiting or starting, so a summary replaces the progress
            // notification.
            if (downloadingCount + waitingCount + startingCount == 0) {
                if (totalCount > 0) {
                    NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (service.notification == null) {
                        service.notification = new Notification();
                    }
                    service.notification.icon = R.drawable.notification_icon;
                    // With completedCount 3 and failedCount 1, the text is the end_install string,
                    // then the completed string formatted with 3, then the failed string formatted
                    // with 1.
                    String text = service.getString(R.string.end_install);
                    service.notification.tickerText = text;
                    if (completedCount > 0) {
                        text = text + String.format(service.getResources()
                                .getString(R.string.completed_notification_completed), Integer.valueOf(completedCount));
                    }
                    if (failedCount > 0) {
                        text = text + String.format(service.getResources()
                                .getString(R.string.completed_notification_failed), Integer.valueOf(failedCount));
                    }
                    String title = waitingCount > 0
                            ? text + String.format(service.getResources()
                            .getString(R.string.completed_notification_waiting), Integer.valueOf(waitingCount)) : text;
                    RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.notification_view);
                    views.setTextViewText(R.id.title, title);
                    views.setImageViewResource(R.id.app_icon, R.drawable.notification_icon);
                    service.notification.contentView = views;
                    // The Notification object is shared with the progress branch. Resetting the
                    // flags drops FLAG_ONGOING_EVENT, so the summary can be dismissed and clears
                    // itself when tapped.
                    service.notification.flags = 0;
                    service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    nm.notify(0, service.notification);
                }
                // Waits 3 ms before cancelling the progress notification, id 1; an interrupt is
                // only printed. The summary keeps id 0.
                try {
                    Thread.sleep(3L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            } else {
                NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                if (service.notification == null) {
                    service.notification = new Notification();
                }
                // Ongoing, so the user cannot swipe it away while downloads run.
                service.notification.flags |= Notification.FLAG_ONGOING_EVENT;
                service.notification.icon = R.drawable.notification_icon;
                service.notification.tickerText = service.getString(R.string.start_download);
                RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.notification_view);
                // The bar's maximum is totalCount and its value is completedCount. With 2 of 5
                // done, it shows 40% and the title is formatted with 2 and 5.
                views.setProgressBar(R.id.progress_bar, totalCount, completedCount, false);
                views.setTextViewText(R.id.title,
                        String.format(service.getString(R.string.downloading_notification), Integer.valueOf(completedCount),
                        Integer.valueOf(totalCount)));
                views.setImageViewResource(R.id.app_icon, R.drawable.notification_icon);
                service.notification.contentView = views;
                Intent intent = new Intent(service, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Tapping opens LauncherActivity in a new, cleared task. Request code 0 and no
                // flags make each update reuse the same PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, 0);
                service.notification.contentIntent = contentIntent;
                nm.notify(1, service.notification);
            }
        }
    }


    /**
     * Shows whatever toastMessage holds at the time of the call. Toast needs a thread with a
     * Looper.
     */
    final synchronized void showToast() {
        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Ids 0 and 1 are the summary and progress notifications that updateNotification posts.
     */
    final void cancelNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
        nm.cancel(1);
    }


    /**
     * One object shared by the summary and progress notifications, created the first time it is
     * needed.
     */
    Notification notification;

    private HandlerThread handlerThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each onCreate replaces the static pool and downloader reference that runDownloads uses.
        executor = Executors.newFixedThreadPool(3);
        downloader = DownloadManager2.getInstance(getApplicationContext());


        // Registers the receiver once for this service instance. onDestroy unregisters it.
        if (connectivityReceiver == null) {
            connectivityReceiver = new NetworkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Cancel and confirm actions of the dialog.
            filter.addAction("com.baidu.easyroot.action.dialog.cancel");
            filter.addAction("com.baidu.easyroot.action.dialog.ok");

            registerReceiver(connectivityReceiver, filter);
        }

        // The static handler is replaced on each onCreate. Other classes post to it, so they must
        // not use it before the service exists.
        handlerThread = new HandlerThread("AppDownloadService", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new ServiceHandler(this, handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        // Accepts no new downloads. Running downloads finish on the pool threads without blocking
        // the main thread.
        executor.shutdown();
        // Quitting the looper discards messages still queued for the handler.
        handlerThread.quit();

        cancelNotifications();

        serviceRunning = false;
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart caused by START_STICKY, the intent can be null, and then nothing is
        // posted.
        if (intent != null && intent.getAction() != null) {
            if ("com.baidu.easyroot.intent.action.startservice".equals(intent.getAction())) {
                // When the extra is missing, -1 is sent as the message code.
                int startMsg = intent.getIntExtra("msg", -1);
                serviceRunning = true;
                // Removing queued messages first keeps at most one pending message for each code.
                handler.removeMessages(startMsg);
                handler.sendEmptyMessage(startMsg);
                intent.setAction(null);
            }
        }

        return START_STICKY;
    }
}
