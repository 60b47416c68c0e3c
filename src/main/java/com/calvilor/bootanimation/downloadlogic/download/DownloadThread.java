/*
 * Downloads one URL into a local file on a background thread. If the file already holds bytes, it
 * resumes from there by sending an HTTP Range header. run() holds a partial wake lock for the
 * whole transfer, copies the response body into the file in 4 KB chunks, and reports progress and
 * speed through broadcasts, a progress notification and AppPrefs. The caller learns the outcome
 * from a Message on the supplied Handler: arg1 0 means success, and arg1 1 with a reason code in
 * arg2 means failure. cancel() sets flags that the copy loop checks under the same monitor before
 * each read, and a cancelled run sends no Handler message.
 */
package com.calvilor.bootanimation.downloadlogic.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.recevier.ExternalReceiver;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadThread extends Thread {

    public static final String TAG = DownloadThread.class.getSimpleName();

    private Context context;
    private String url;
    private String filePath;
    private Handler handler;
    private int messageWhat; // The "what" of the messages sent to the handler

    /**
     * Opened lazily in append mode when the first chunk arrives, and closed only in the finally
     * block of run().
     */
    private FileOutputStream outputStream;
    /**
     * Last percentage broadcast, so a new broadcast and notification update happen only when the
     * whole-number percentage changes.
     */
    private int progress = 0; // in percent
    private boolean cancelled = false; // The user cancelled or paused the downloading thread
    private boolean notifyEnabled = false; // Are notification enabled?
    private boolean deleteOnCancel = false; // Should the file be deleted on cancel
    private boolean hideProgress = false; // Should the initial progress be hidden
    private boolean paused = false; // The user paused the downloading thread
    private boolean notifyVisible = false; // Whether the notification is visible

    /**
     * Progress notification returned by DownloadUtils.updateProgressNotification; the copy loop
     * edits its content view in place and reposts it.
     */
    private Notification notification = null;

    /**
     * messageWhat is fixed at 2. Nothing is posted to the notification bar unless both
     * useNotification and notifyVisible are true.
     */
    public DownloadThread(Context context, Handler handler, String url,
            String filePath, boolean useNotification, boolean hideProgress,
            boolean notifyVisible) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        this.messageWhat = 2;
        this.notifyEnabled = useNotification;
        this.hideProgress = hideProgress;
        this.notifyVisible = notifyVisible;
    }

    /**
     * Posts the failure notification first (when enabled), then sends a Handler message with arg1
     * 1 and the mapped reason in arg2.
     */
    private void sendErrorMessage(int reason) {
        showCompletion(false);
        Message message = handler.obtainMessage(messageWhat);
        message.arg1 = 1;
        // I/O errors without a network and connection timeouts are reported as network errors
        if (3 == reason && !DownloadUtils.isNetworkConnected(context) ||
                8 == reason) {
            message.arg2 = 7;
        } else {
            // Other reasons pass through unchanged, e.g. 4 for a rejected HTTP status or 9 for a
            // socket error.
            message.arg2 = reason;
        }
        handler.sendMessage(message);
    }

    /**
     * Records the time and the result (0 success, 1 failure) in AppPrefs and sets status 1002. Its
     * notification uses the same tag and id 1 as the progress notification, so it replaces that
     * one.
     */
    private void showCompletion(boolean result) {
        if (notifyEnabled && notifyVisible) {
            AppPrefs.setNotificationTime(context, System.currentTimeMillis());
            String displayString = null;

            if (result) {
                AppPrefs.setResult(context, 0);
                displayString = context.getString(R.string.download_successed);
            } else {
                AppPrefs.setResult(context, 1);
                displayString = context.getString(R.string.download_failed);
            }
            Notification notification = DownloadUtils.buildFailedNotification(
                    context, displayString);

            // Clean the notification when the notification clicked.
            String action = "com.calvilor.bootanimation.notification.clicked";
            // Targets ExternalReceiver explicitly by class name; with request code 0 and
            // FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent with refreshed extras.
            Intent intent = new Intent(action);
            intent.setClassName(context.getPackageName(), ExternalReceiver.class.getName());
            intent.putExtra("com.baidu.rom.flash.clean.notification", true);
            notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify("com.baidu.rom.flash", 1, notification);

            AppPrefs.setStatus(context, 1002);
        }
    }

    /**
     * Hands the previous notification to DownloadUtils so it can be updated, then keeps the
     * returned one in the field for the copy loop to reuse.
     */
    private void updateProgressNotification(int progress) {
        if (notifyEnabled && notifyVisible) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notification = DownloadUtils.updateProgressNotification(context, notification, progress);
            if (notification != null) {
                manager.notify("com.baidu.rom.flash", 1, notification);
            }

            manager.notify("com.baidu.rom.flash", 1, notification);
        }
    }

    /**
     * Synchronized on the thread object, the same monitor the copy loop takes, so the three flags
     * are seen together. It takes effect only at the next loop pass; a read already blocked
     * finishes or times out first.
     */
    public final synchronized void cancel(boolean deleteOnCancel, boolean isPaused) {
        cancelled = true;
        this.deleteOnCancel = deleteOnCancel;
        this.paused = isPaused;
    }

    @Override
    public void run() {
        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        long existedLength = 0L;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        try {
            // Keeps the CPU running while the screen is off; finally releases it only if it is
            // still held.
            wakeLock.acquire();
            if (!notifyEnabled) {
                // Notifications are off: remove any one still shown.
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel("com.baidu.rom.flash", 1);
            }

            File tempFile = new File(filePath);
            // Resume logic: a file with 1000 bytes sends "bytes=1000-". An empty leftover file is
            // deleted and the full body is requested.
            if (tempFile.exists()) {
                existedLength = tempFile.length();
                if (0L == existedLength) {
                    tempFile.delete();
                } else {
                    httpGet.addHeader("Range", "bytes=" + existedLength + "-");
                }
            }

            HttpParams httpParams = httpClient.getParams();
            // Connect and read both time out after 20 s. A read timeout surfaces as
            // SocketTimeoutException and reason 8.
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
            // Redirects are not followed, so a 3xx status falls outside the accepted range and
            // fails with reason 4.
            HttpClientParams.setRedirecting(httpParams, false);
            HttpProtocolParams.setUserAgent(httpParams, "SampleROMUpdater");

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only 200 through 206 are treated as success.
            boolean accepted = statusCode >= HttpStatus.SC_OK
                    && statusCode <= HttpStatus.SC_PARTIAL_CONTENT;
            if (accepted) {
                if (HttpStatus.SC_OK == statusCode && 0L != existedLength) {
                    // The whole body is sent, so the bytes already on disk are dropped.
                    tempFile.delete();
                    existedLength = 0L;
                }
                /* Parse header to find out the file size we are getting */
                Header header = httpResponse.getFirstHeader("Content-Length");
                // For a partial response Content-Length counts only the remaining bytes, so the
                // bytes on disk are added: 1000 on disk plus 3000 gives end 4000. A missing or
                // unparsable header leaves end 0, meaning unknown size.
                long end;
                if (null != header) {
                    try {
                        end = Long.parseLong(header.getValue());
                        if (0 != existedLength) {
                            end += existedLength;
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.getMessage();
                        end = 0L;
                    }
                } else {
                    end = 0L;
                }

                // Initial percentage from the resumed bytes, e.g. 1000 of 4000 gives 25.
                // hideProgress suppresses only this known-size case.
                if (0L == end) {
                    updateProgressNotification(0);
                } else if (!hideProgress) {
                    updateProgressNotification((int) (existedLength * 100.0 / end));
                }

                // startTime and tempLength mark the start of the current speed-sampling window.
                long begin = System.currentTimeMillis(), startTime = begin;
                long tempLength = existedLength;
                long currentLength = existedLength;
                InputStream inputStream = httpResponse.getEntity().getContent();
                byte buf[] = new byte[4096];
                while (true) {
                    synchronized (this) {
                        // The cancel check comes before each read, so at most one more chunk is
                        // written after cancel() returns.
                        if (cancelled) {
                            if (notifyVisible) {
                                if (notification != null) {
                                    notification.tickerText = "";
                                }
                                if (paused) {
                                    Notification noti = DownloadUtils.buildFailedNotification(
                                            context, context.getString(R.string.paused));
                                    noti.tickerText = context.getString(R.string.paused);
                                    NotificationManager manager = (NotificationManager) context
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.notify("com.baidu.rom.flash", 1, noti);
                                    AppPrefs.setNotificationTime(context, System.currentTimeMillis());
                                    AppPrefs.setStatus(context, 1001);
                                } else {
                                    NotificationManager manager = (NotificationManager) context
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.cancel("com.baidu.rom.flash", 1);
                                    AppPrefs.setStatus(context, 999);
                                }
                            }

                            // Without deleteOnCancel the partial file stays, so the next run
                            // resumes from its length.
                            if (deleteOnCancel) {
                                tempFile = new File(filePath);
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                            }

                            return;
                        }
                    }

                    // Blocks until data arrives, the stream ends (-1) or the 20 s read timeout
                    // expires.
                    int readed = inputStream.read(buf);
                    if (-1 == readed) { // All data has been readed
                        showCompletion(true);
                        // Notify the handler of the success
                        Message message = handler.obtainMessage(messageWhat);
                        message.arg1 = 0;
                        handler.sendMessage(message);
                        return;
                    }

                    if (null == outputStream) {
                        // Append mode puts resumed bytes after the existing ones. After a 200
                        // response deleted the file, it is recreated empty.
                        outputStream = new FileOutputStream(filePath, true);
                    }

                    outputStream.write(buf, 0, readed);
                    currentLength += readed;
                    // Bytes are written regardless; only the broadcasts and notification updates
                    // depend on notifyEnabled.
                    if (notifyEnabled) {
                        double tempTime = (System.currentTimeMillis() - startTime) / 1000.0;
                        if (tempTime >= 1.0d) {
                            // Bytes since the last sample divided by elapsed seconds: 300000 bytes
                            // over 1.5 s gives 200000 per second, which formatSize renders before
                            // "/s" is appended.
                            double speed = (currentLength - tempLength) / tempTime;
                            startTime = System.currentTimeMillis();
                            String strSpeed = DownloadUtils.formatSize((long) speed) + "/s";
                            Intent intent = new Intent("com.baidu.rom.flash.download.speed");
                            intent.putExtra("com.baidu.rom.flash.intent.speed", strSpeed);
                            intent.putExtra("com.baidu.rom.flash.intent.current.size", currentLength);
                            context.sendBroadcast(intent);

                            tempLength = currentLength + 0L;
                        }

                        // The total size is unknown when it is 0
                        if (end > 0L) {
                            // Long division happens before the conversion to double, so the value
                            // is already a whole percentage: 1500 of 4000 gives 150000 / 4000 =
                            // 37.
                            double temp = 100L * currentLength / end;
                            if (progress != temp) {
                                progress = (int) temp;
                                Intent progressIntent = new Intent("com.baidu.rom.flash.download.progress");
                                progressIntent.putExtra("com.baidu.rom.flash.intent.progress", progress);
                                progressIntent.putExtra("com.baidu.rom.flash.intent.current.size", currentLength);
                                progressIntent.putExtra("com.baidu.rom.flash.intent.total.size", end);
                                context.sendBroadcast(progressIntent);

                                // The notification is reposted only when it exists and is visible.
                                // The saved progress and status 1000 are written only on that
                                // path.
                                if (notification != null && notifyVisible) {
                                    RemoteViews view = notification.contentView;
                                    String strTime = "";
                                    view.setTextViewText(R.id.time, strTime);
                                    view.setProgressBar(R.id.progress_bar, 100, progress, false);
                                    view.setTextViewText(R.id.progress, progress + "%");
                                    NotificationManager manager = (NotificationManager) context
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.notify("com.baidu.rom.flash", 1,
                                            notification);
                                    AppPrefs.setProgress(context, progress);
                                    AppPrefs.setStatus(context, 1000);
                                }
                            }
                        }
                    }
                }
            } else {
                // Any other status fails the download, so the service can take the next one.
                sendErrorMessage(4);
            }
        } catch (NullPointerException e) {
            // Subclasses are caught before their parents: SocketTimeoutException before
            // SocketException, and both before IOException. ClientProtocolException is also an
            // IOException, so each keeps its own reason code.
            sendErrorMessage(6);
        } catch (ClientProtocolException e) {
            sendErrorMessage(1);
        } catch (IllegalArgumentException e) {
            sendErrorMessage(2);
        } catch (SocketTimeoutException e) {
            // HTTP连接超时
            sendErrorMessage(8);
        } catch (SocketException e) {
            sendErrorMessage(9);
        } catch (IOException e) {
            sendErrorMessage(3);
        } catch (Exception e) {
            sendErrorMessage(4);
        } finally {
            // Force to abort the http connection
            httpGet.abort();
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // A failure to close is ignored, so it never replaces the outcome already
                    // reported.
                    e.getMessage();
                }
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
