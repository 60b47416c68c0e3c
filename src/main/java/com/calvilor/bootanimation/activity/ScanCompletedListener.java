/*
 * Scan callback that moves each completed media scan onto the activity's main thread as a
 * ScanFinishRunnable.
 */
package com.calvilor.bootanimation.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final MediaScanTask task;

    ScanCompletedListener(MediaScanTask task) {
		this.task = task;
	}

	public void onScanCompleted(String path, Uri uri) {
        // The scanner calls this once for each scanned path, so one runnable is posted per
        // exported file.
        task.activity.handler.post(new ScanFinishRunnable(this));
    }
}
