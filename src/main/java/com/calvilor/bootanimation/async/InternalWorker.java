/*
 * Runs the owning task's doInBackground at background thread priority when the executor invokes
 * call.
 */
package com.calvilor.bootanimation.async;

import android.os.Process;

final class InternalWorker extends WorkerCallable {
	final ExtAsyncTask owner;

	InternalWorker(ExtAsyncTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final Object call() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return owner.doInBackground();
	}
}
