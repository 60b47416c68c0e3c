package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The download queue, one per process. It holds a DownloadTask per URL, saves each item in
 * downloadapp.db, has AppDownloadService run the waiting tasks, and passes the tasks' progress
 * codes on to the registered listeners on the main thread.
 */
public class DownloadManager2 implements ProgressListener {

    private static DownloadManager2 instance;

    private Context context;
    private AppDownloadDbHelper database;
    private Handler mainHandler;
    /** Every task of the queue, live or ended, until removeTask. */
    private ArrayList tasks = new ArrayList();
    /** Queued tasks that the service has not handed to its pool yet. */
    private ArrayList waitingTasks = new ArrayList();
    private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    private DownloadManager2(Context context) {
        this.context = context.getApplicationContext();
        this.database = AppDownloadDbHelper.getInstance(this.context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2(context);
        }
        return instance;
    }

    /**
     * The folder for the downloaded zips and the detail screen's images. It ends with "/" and
     * exists on return.
     */
    public static String getDownloadPath() {
        String path = AppPaths.ONLINE_RES_DIR;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public final void addListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by the tasks on their pool thread: 100 when a status changed, 101 for a progress
     * tick. The listeners get the code on the main thread; a status change also tells the
     * service to refresh its notification.
     */
    @Override
    public final void onProgress(final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((ProgressListener) it.next()).onProgress(code);
                }
            }
        });
        if (code == 100) {
            startService(ServiceHandler.MSG_UPDATE);
        }
    }

    public final synchronized DownloadTask findTask(String url) {
        if (url != null) {
            for (Object obj : tasks) {
                DownloadTask task = (DownloadTask) obj;
                if (url.equals(task.getInfo().getUrl())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Drops the item's task and its row.
     */
    public final void removeTask(AppDownloadItem item) {
        synchronized (this) {
            DownloadTask task = findTask(item.getUrl());
            if (task != null) {
                tasks.remove(task);
                waitingTasks.remove(task);
            }
        }
        database.deleteByUrl(item.getUrl());
    }

    /**
     * Queues the item as waiting (status 10, phase 1) and starts the service. Each call makes a
     * fresh task, so a resumed download gets its full count of attempts and appends to the file
     * already on disk.
     */
    public final void addDownload(DownloadInfo info) {
        synchronized (this) {
            DownloadTask old = findTask(info.getUrl());
            if (old != null) {
                tasks.remove(old);
                waitingTasks.remove(old);
            }
            DownloadTask task = new DownloadTask(context, this, info);
            info.setStatus(10);
            info.setPhase(1);
            tasks.add(task);
            waitingTasks.add(task);
        }
        AppDownloadItem item = (AppDownloadItem) info;
        if (database.updateItem(item) == 0) {
            database.insertItem(item);
        }
        startService(ServiceHandler.MSG_RUN_DOWNLOADS);
    }

    /**
     * Queues a failed (status 6) item again.
     */
    public final void retryDownload(AppDownloadItem item) {
        addDownload(item);
    }

    /**
     * Hands the waiting tasks to the pool, unless the service holds the queue while it asks
     * whether to go on over the mobile network.
     */
    public final synchronized void processWaitingTasks(ExecutorService executor) {
        if (AppDownloadService.isPaused()) {
            return;
        }
        while (!waitingTasks.isEmpty()) {
            executor.execute((DownloadTask) waitingTasks.remove(0));
        }
    }

    /**
     * Stops the running tasks at their next chunk and takes the waiting ones off the queue, all
     * ending with status 5.
     */
    public final void pauseAll() {
        ArrayList held = new ArrayList();
        synchronized (this) {
            for (Object obj : tasks) {
                DownloadTask task = (DownloadTask) obj;
                int status = task.getInfo().getStatus();
                if (waitingTasks.contains(task)) {
                    held.add(task);
                } else if (status == 2 || status == 10) {
                    task.pause();
                }
            }
            waitingTasks.removeAll(held);
        }
        for (Object obj : held) {
            DownloadInfo info = ((DownloadTask) obj).getInfo();
            info.setStatus(5);
            info.setPhase(3);
            database.updateItem((AppDownloadItem) info);
        }
        if (!held.isEmpty()) {
            onProgress(100);
        }
    }

    /**
     * doneCount: the tasks not yet ended (waiting or downloading). The service stops when none is
     * left.
     */
    public final synchronized void updateTaskCounts() {
        int active = 0;
        for (Object obj : tasks) {
            int status = ((DownloadTask) obj).getInfo().getStatus();
            if (status == 2 || status == 10) {
                active++;
            }
        }
        AppDownloadService.doneCount = active;
    }

    /**
     * Counts for the notification: waiting tasks are still queued here, starting ones are in the
     * pool but not yet running, failed ones stopped (5) or gave up (6).
     */
    public final synchronized void updateNotificationCounts() {
        int downloading = 0;
        int waiting = 0;
        int starting = 0;
        int completed = 0;
        int failed = 0;
        for (Object obj : tasks) {
            DownloadTask task = (DownloadTask) obj;
            int status = task.getInfo().getStatus();
            if (status == 2) {
                downloading++;
            } else if (status == 10) {
                if (waitingTasks.contains(task)) {
                    waiting++;
                } else {
                    starting++;
                }
            } else if (status == 3 || status == 4) {
                completed++;
            } else if (status == 5 || status == 6) {
                failed++;
            }
        }
        AppDownloadService.totalCount = tasks.size();
        AppDownloadService.downloadingCount = downloading;
        AppDownloadService.waitingCount = waiting;
        AppDownloadService.startingCount = starting;
        AppDownloadService.completedCount = completed;
        AppDownloadService.failedCount = failed;
    }

    private void startService(int msg) {
        Intent intent = new Intent(context, AppDownloadService.class);
        intent.setAction("com.baidu.easyroot.intent.action.startservice");
        intent.putExtra("msg", msg);
        context.startService(intent);
    }
}
