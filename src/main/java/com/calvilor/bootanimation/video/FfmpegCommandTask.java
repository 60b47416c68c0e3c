/*
 * Runs one ffmpeg command line on a background thread and reports to a PreviewControl: start for
 * exit code 0, stop for code 1 or a launch exception, and release for other codes. The spawned
 * process is stored on FfmpegManager so cancelTask can destroy it, and its stderr goes to an
 * FfmpegLogDrainer thread.
 */
package com.calvilor.bootanimation.video;

import android.os.AsyncTask;
import android.util.Log;

import com.calvilor.bootanimation.async.PreviewControl;

final class FfmpegCommandTask extends AsyncTask {
	final FfmpegManager owner;
	private volatile boolean failed;
	private final PreviewControl listener;

	public FfmpegCommandTask(FfmpegManager manager,
			PreviewControl listener) {
		this.failed = false;
		owner = manager;
		this.listener = listener;
	}

	private Integer runCommand(String[] commands) {
		// Starts at 1 so an exception or a null process is reported as stop.
		Integer result = Integer.valueOf(1);
		this.failed = false;
		owner.cancelled = false;
		try {
			if (null != owner.process) {
				owner.process.destroy();
				owner.process = null;
			}
			owner.process = Runtime.getRuntime().exec(commands);
			if (owner.process == null) {
				return result;
			}
			new FfmpegLogDrainer(owner.process.getErrorStream()).start();
			result = Integer.valueOf(owner.process.waitFor());
			return result;
		} catch (Exception e) {
            e.printStackTrace();
			this.failed = true;
			return result;
		}
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		return runCommand((String[]) args);
	}

	@Override
	protected final void onCancelled() {
		if (listener != null) {
			if ((!owner.cancelled ) && (this.failed)) {
				listener.stop();
			}
			else {
				listener.release();
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer code = (Integer) result;
		Log.d("VideoEditor", "finish with code " + code.intValue());
		if (listener != null) {
			if (code.intValue() == 0)
				listener.start();
			else if (code.intValue() == 1)
                               	listener.stop();
			else
				listener.release();
		}
	}
}
