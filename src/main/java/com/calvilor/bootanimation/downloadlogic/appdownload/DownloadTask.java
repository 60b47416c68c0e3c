/*
 * Downloads one file over HTTP into info's directory, resuming from an existing partial file with
 * a Range header, and reports each state change to a ProgressListener and to AppDownloadDbHelper.
 * run() checks the Wi-Fi-only preference, holds a partial wake lock, and streams 4 KB chunks in
 * append mode, checking a cancel flag before each chunk. pause() and reset() set that flag under
 * the same monitor. Failures and non-2xx responses go to handleFailure(), which calls run() again
 * on the same thread until the retry budget is spent, then saves a final status and broadcasts the
 * reason.
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask implements Runnable {
	
	public static final String TAG = DownloadTask.class.getSimpleName();
    private Context context;
    /**
     * Every updateItem call casts info to AppDownloadItem, so the DownloadInfo passed in must be
     * an AppDownloadItem at runtime or the update throws ClassCastException.
     */
    private AppDownloadDbHelper manager;
    private ProgressListener listener;
    private DownloadInfo info;
    /**
     * Read and written only inside blocks or methods synchronized on this task, so a pause or
     * reset from another thread is seen by the transfer loop before its next read.
     */
    private boolean cancelled = false;
    public boolean reportProgress = false;
    public boolean resumeEnabled = false;
    /**
     * Shared by every attempt and never restored, so the task makes at most three attempts in all:
     * the first run plus two retries.
     */
    private int retriesLeft = 3;
    boolean autoRetry = true;
    /**
     * Kept in a field so closeOutput() can close it from any exit path, including the finally
     * block of an earlier attempt.
     */
    private FileOutputStream outputStream;
    boolean running = false;

    /**
     * reportProgress and resumeEnabled are forced on here regardless of their field defaults.
     */
    public DownloadTask(Context paramContext, ProgressListener paramProgressListener , DownloadInfo paramDownloadInfo) {
        this.context = paramContext;
        this.info = paramDownloadInfo;
        this.reportProgress = true;
        this.resumeEnabled = true;
        this.listener = paramProgressListener;
        this.manager = AppDownloadDbHelper.getInstance(this.context.getApplicationContext());
    }
    
    /**
     * The isHeld() check lets the success path release early and the finally block call this again
     * without a second release.
     */
    private static void releaseLock(PowerManager.WakeLock wakeLock) {
        if ((wakeLock != null) && (wakeLock.isHeld()))
            wakeLock.release();
    }

    /**
     * Nulling the field makes the next write open a fresh append stream.
     */
    private void closeOutput() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
            }
            this.outputStream = null;
        }
    }

    /**
     * Trace: retriesLeft 3 drops to 2 and reruns, then to 1 and reruns, then to 0 and falls
     * through to the final status. Because run() is called recursively, the earlier attempt's
     * finally block, with its wake lock release, runs only after the retry returns.
     */
    private void handleFailure() {
    	running = false;
        // If Wi-Fi-only mode now blocks the download, canDownload() has already saved status 5 and
        // notified, so no retry follows.
        if (!canDownload()){
        	return;
        }
        retriesLeft--;
        if (retriesLeft > 0)
            run();
        else
        {
        	// The final reason is chosen in order: missing storage, then missing network, then any
        	// other cause, which gets status 6 plus a space broadcast when space is short.
        	if(!DownloadUtils.isSdcardAvailable2(context)) {
                this.info.setStatus(5);
                this.info.setPhase(3);
        		listener.onProgress(100);
                notifyNoSdcard();
        	} else if(!DownloadUtils.isNetworkConnected(context)) {
                this.info.setStatus(5);
                this.info.setPhase(3);
        		listener.onProgress(100);
				Intent intent = new Intent("broadcast_no_network");
				context.sendBroadcast(intent);
			} else {
				// free space must exceed the file size by 10 MB
				if (DownloadUtils.getAvailableSpaceMb(info.getDir()) < ((int) (info.getTotalSize() >>> 20)) + 10) {
					notifySpaceNotEnough();
				}
				this.info.setStatus(6);
				this.info.setPhase(3);
				listener.onProgress(100);
			}
            this.manager.updateItem((AppDownloadItem)this.info);
        }
    }
    
    private void notifySpaceNotEnough() {
        Intent intent = new Intent("broadcast_space_not_enough");
        context.sendBroadcast(intent);
    }
    
    private void notifyNoSdcard() {
        Intent intent = new Intent("broadcast_no_sdcard");
        context.sendBroadcast(intent);
    }
    
    /**
     * Returns false only when the Wi-Fi-only preference is on and Wi-Fi is not connected; in that
     * case it also saves status 5 with phase 3 and notifies the listener.
     */
    private boolean canDownload(){
    	if(AppPrefs.isWifiOnly(context) && !DownloadUtils.isWifiConnected(context)) {
            this.info.setStatus(5);
            this.info.setPhase(3);
			listener.onProgress(100);
            manager.updateItem((AppDownloadItem)this.info);
            return false;
    	}
    	return true;
    }

    /**
     * A running transfer is always flagged to stop at its next chunk; an idle task is flagged only
     * in status 0 or 10 with phase 1, so a later run() stops before its first chunk. Phase becomes
     * 3 in every case.
     */
    public final synchronized void pause()
    {
        if (this.running) {
            this.cancelled = true;
        } else {
            int status = this.info.getStatus();
            if (((status == 0) || (status == 10)) && 
                    (this.info.getPhase() == 1))
                this.cancelled = true;
        }

        this.info.setPhase(3);
        if (this.info.getStatus() == 6) {
            this.info.setStatus(5);
            this.cancelled = false;
            listener.onProgress(100);
        }
    }

    /**
     * Stops only a running transfer; the stored file and downloaded size are left as they are.
     */
    public final synchronized void reset()  {
        if (this.running) {
            this.cancelled = true;
        }
        this.info.setPhase(0);
        this.info.setStatus(0);
    }

    public final DownloadInfo getInfo()  {
        return this.info;
    }

    @Override
    public void run()  {
        long lastTimeMillis = 0L;
        long lastLength = 0L;

        this.running = true;
        if (!canDownload()) {
        	this.running = false;
        	return;
        }

        // Status 2 is saved and reported only when it changes, so a retry does not repeat the
        // update.
        if (this.info.getStatus() != 2) {
            this.info.setStatus(2);
            listener.onProgress(100);
            manager.updateItem((AppDownloadItem)this.info);
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(this.info.getUrl());
        PowerManager.WakeLock localWakeLock = null;
        PowerManager powerManager = ((PowerManager)this.context.getSystemService(Context.POWER_SERVICE));

        try
        {
            localWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            localWakeLock.acquire();

            // Drops any stream left by an earlier attempt before the file may be deleted or
            // reopened.
            closeOutput();
            File file = new File(this.info.getDir(), this.info.getFileName());

            if (file.exists()) {
                lastLength = file.length();
                this.info.setDownloadedSize(lastLength);
                
                // Example: a 1,048,576-byte partial file sends "bytes=1048576-"; a zero-length
                // file, or resume turned off, is deleted and downloaded from the start.
                if ((!this.resumeEnabled) || (0L == lastLength))
                    file.delete();
                else {
                    httpGet.addHeader("Range", "bytes=" + lastLength + "-");
                }
            }

            HttpParams httpParams = httpClient.getParams();
            // Connect and read both time out after 20 seconds; a read timeout surfaces as
            // SocketTimeoutException and goes to handleFailure().
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

            HttpClientParams.setRedirecting(httpParams, true);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int httpStatusCode = httpResponse.getStatusLine().getStatusCode();

            // Only 206 keeps the partial file, so a server that ignores the Range header and
            // answers 200 restarts the file from zero.
            if ((httpStatusCode >= 200) && (httpStatusCode <= 206)) {
                if ((httpStatusCode != 206) && (lastLength > 0L)) {
                    file.delete();
                    lastLength = 0L;
                }
                Header localHeader = httpResponse.getFirstHeader("Content-Length");
                long totalLength = 0L;

                if (localHeader != null) {
                    try {
                        // A 206 Content-Length covers only the remaining bytes: 1,048,576 saved
                        // plus 3,145,728 sent gives 4,194,304. An unparsable header leaves
                        // totalLength at 0 and the stored total unchanged.
                        totalLength = lastLength + Long.parseLong(localHeader.getValue());
                        this.info.setTotalSize(totalLength);
                    } catch (NumberFormatException localNumberFormatException) {
                    }
                }
                // Storage and space failures end the attempt with status 5 and no retry.
                if(!DownloadUtils.isSdcardAvailable2(context)) {
                    this.info.setStatus(5);
                    this.info.setPhase(3);
            		listener.onProgress(100);
                    manager.updateItem((AppDownloadItem)this.info);
                    notifyNoSdcard();
                    this.running = false;
                    return;
                }      
                // Uses the stored total, which keeps its previous value when Content-Length was
                // missing. Example: 157,286,400 bytes shifts to 150 MB, so at least 160 MB must be
                // free.
                if ((DownloadUtils.getAvailableSpaceMb(this.info.getDir()) < ((int) (this.info.getTotalSize() >>> 20)) + 10)) {
                    this.info.setStatus(5);
                    this.info.setPhase(3);
            		listener.onProgress(100);
                    manager.updateItem((AppDownloadItem)this.info);
                    notifySpaceNotEnough();
                    this.running = false;
                    return;
                }

                lastTimeMillis = System.currentTimeMillis();
                InputStream inputStream = httpResponse.getEntity().getContent();
                byte[] arrayOfByte = new byte[4096];
                int readBytes = 0;

                while (true)
                {
                    // Checked before every read, so a pause or reset takes effect within one
                    // chunk; clearing the flag lets the next run() start clean.
                    synchronized (this) {
                        if (this.cancelled) {
                            this.running = false;
                            this.info.setStatus(5);
                            listener.onProgress(100);
                            manager.updateItem((AppDownloadItem)this.info);
                            this.cancelled = false;
                            return;
                        }
                    }
                    
                    if (-1 == (readBytes = inputStream.read(arrayOfByte))) {
                        break;
                    }
                    
                    // Opened lazily in append mode, so new bytes follow the resumed part.
                    if (this.outputStream == null) {
                        this.outputStream = new FileOutputStream(file, true);
                    }
                    this.outputStream.write(arrayOfByte, 0, readBytes);
                    lastLength += readBytes;
                    this.info.setDownloadedSize(lastLength);

                    if (this.reportProgress) {
                        double timePassed = (System.currentTimeMillis() - lastTimeMillis) / 1000.0D;
                        // the total is unknown when the response has no Content-Length
                        double progress = totalLength > 0 ? 100L * lastLength / totalLength : 0;

                        // At most one 101 callback per second, and only when the whole percent
                        // changes; state changes elsewhere report 100.
                        if ((this.info.getProgress() != progress) && (timePassed > 1.0D))
                        {
                            lastTimeMillis = System.currentTimeMillis();
                            this.info.setProgress(progress);
                            listener.onProgress(101);	
                        }
                    }
                }

                this.running = false;
                this.info.setStatus(3);
                this.info.setProgress(100.0);
                listener.onProgress(100);
                manager.updateItem((AppDownloadItem)this.info);

                if ((this.info.getStage() >= 4) || (this.info.getStage() == 2));
                this.info.getStage();

                releaseLock(localWakeLock);

                return;
            }

            // Any status outside 200–206 discards the partial file, so the retry downloads from
            // scratch.
            if (file.exists()) {
                file.delete();
            }

            handleFailure();
        }
        catch (NullPointerException localNullPointerException)
        {
            // Each exception type takes the same path into handleFailure() and its retry logic.
            handleFailure();
            return;
        }
        catch (ClientProtocolException localClientProtocolException)
        {
            handleFailure();
            return;
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            handleFailure();
            return;
        }
        catch (SocketTimeoutException localSocketTimeoutException)
        {
            handleFailure();
            return;
        }
        catch (SocketException localSocketException)
        {
            handleFailure();
            return;
        }
        catch (IOException localIOException)
        {
            handleFailure();
            return;
        }
        catch (Exception localException)
        {
            handleFailure();
            return;
        }
        finally {
            // Runs after every exit, including after a nested retry has finished; abort() releases
            // the HTTP connection.
            releaseLock(localWakeLock);
            closeOutput();
            httpGet.abort();
        }
    }
}
