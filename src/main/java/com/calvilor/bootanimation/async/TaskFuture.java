/*
 * Completion hook for each ExtAsyncTask's future. done reads the result and posts it to the shared
 * internal handler as message 1, or as message 3 when the task was cancelled. A failure inside
 * doInBackground is rethrown wrapped in a RuntimeException.
 */
package com.calvilor.bootanimation.async;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {
	final ExtAsyncTask owner;

	TaskFuture(ExtAsyncTask owner, Callable callable) {
		super(callable);
		this.owner = owner;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void done() {
		Object result = null;

		try {
			// owner.get does not block here, since done runs only after the future has completed.
			result = owner.get();
		} catch (InterruptedException e) {
			// After an interrupt, result stays null and message 1 still posts it.
			Log.w("ExtAsyncTask", e);
		} catch (ExecutionException e) {
			throw new RuntimeException(
					"An error occured while executing doInBackground()",
					e.getCause());
		} catch (CancellationException e) {
			// 3: task cancelled
			ExtAsyncTask.internalHandler
					.obtainMessage(3,
							new TaskResult(owner, (Object[]) null)).sendToTarget();
			return;
		} catch (Throwable t) {
			throw new RuntimeException(
					"An error occured while executing "
							+ "doInBackground()", t);
		}

		// 1: result ready
		ExtAsyncTask.internalHandler
				.obtainMessage(1, new TaskResult(owner, result))
				.sendToTarget();
	}
}
