package com.calvilor.bootanimation.async;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that receives the messages posted from the background thread.
 */
final class InternalHandler extends Handler {
	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		// Every message must carry a TaskResult. Message 1 delivers data[0], or null if the task
		// was cancelled in the meantime, and then marks it FINISHED.
		TaskResult result = (TaskResult) msg.obj;
		ExtAsyncTask task = result.task;

		switch (msg.what) {
		case 3: // cancelled
			task.onCancelled();
			break;
		case 1: // result
			task.onPostExecute(task.future.isCancelled() ? null : result.data[0]);
			task.status = Status.FINISHED;
			break;
		case 2: // progress
			task.onProgressUpdate();
			break;
		}
	}
}
