/*
 * Main-thread step after a media scan that shows the export success dialog only when no export
 * dialog is showing.
 */
package com.calvilor.bootanimation.activity;

final class ScanFinishRunnable implements Runnable {
    final ScanCompletedListener listener;

    ScanFinishRunnable(ScanCompletedListener listener) {
		this.listener = listener;
	}

	public void run() {
        // Because one runnable arrives per scanned file, later ones do nothing while exportDialog
        // is showing.
        if (listener.task.activity.exportDialog == null
                || !listener.task.activity.exportDialog.isShowing()) {
            BootAnimationActivity.showExportSuccessDialog(listener.task.activity);
        }
    }
}
