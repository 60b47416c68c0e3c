package com.calvilor.bootanimation.downloadlogic.appdownload;

import java.io.File;

/**
 * State of one download in the queue. DownloadTask writes it on a pool thread while the screens
 * read it on the main thread, so the fields are volatile.
 * Status: 0 idle, 2 downloading, 3 downloaded, 4 zip already present, 5 stopped, 6 failed,
 * 10 waiting. Phase: 0 none, 1 queued, 3 stopped or ended.
 */
public class DownloadInfo {
    private volatile String url;
    private volatile String fileName;
    private volatile String dir;
    private volatile String key;
    private volatile String id;
    private volatile int status;
    private volatile int phase;
    private volatile int stage;
    private volatile double progress;
    private volatile long totalSize;
    private volatile long downloadedSize;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getDir() {
        return dir;
    }

    public final void setDir(String dir) {
        this.dir = dir;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getPhase() {
        return phase;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Stored in the "type" column; nothing sets it, so it stays 0.
     */
    public final int getStage() {
        return stage;
    }

    /**
     * Percent, 0 to 100.
     */
    public final double getProgress() {
        return progress;
    }

    public final void setProgress(double progress) {
        this.progress = progress;
    }

    public final long getTotalSize() {
        return totalSize;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Makes the item's directory, so the task can write its file there.
     */
    public final void prepare() {
        if (dir != null) {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }
}
