/*
 * Lets a thread block until the package manager reports a deletion. packageDeleted calls
 * signalFinished, which records success only for code 1, and waitForDeletion waits on the same
 * monitor.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.pm.IPackageDeleteObserver;

class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
	boolean finished;
	boolean succeeded;
	final PackageUtils utils;

	PackageDeleteObserver(PackageUtils utils) {
		super();
		this.utils = utils;
	}

	public void signalFinished(boolean pSucceeded) {
		synchronized (this) {
			finished = true;
			this.succeeded = pSucceeded;
			notifyAll();
		}
	}

	public boolean waitForDeletion() {
		synchronized (this) {
			// Gives up after 180 seconds. Each wait lasts at most 18 seconds, so the deadline is
			// rechecked about ten times even when no notify arrives.
			long timeoutTime = System.currentTimeMillis() + 180 * 1000;
			while (!finished && System.currentTimeMillis() < timeoutTime) {
				try {
					wait(18 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!finished) {
				Logger.d("PackageUtils", "Timeout waiting for restore ");
				return false;
			} else {
				Logger.d("PackageUtils", "blocking restore finished ");
				return succeeded;
			}
		}
	}

	@Override
	public void packageDeleted(String packageName, int returnCode) {
		// 1 means the deletion succeeded
		signalFinished(returnCode == 1);
	}
}
