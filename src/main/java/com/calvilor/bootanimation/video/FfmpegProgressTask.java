/*
 * Runs an ffmpeg command on a background thread and parses numbers from its standard output as
 * progress, publishing each to the VideoEditCallback on the main thread. Exit code 0 becomes
 * onSuccess; any other code, an exception (result -1) or a cancellation becomes onFailure. The
 * process is stored on FfmpegManager so forceCancel can destroy it.
 */
package com.calvilor.bootanimation.video;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

final class FfmpegProgressTask extends AsyncTask {
	final FfmpegManager owner;
	private final VideoEditCallback listener;

	public FfmpegProgressTask(FfmpegManager manager,
			VideoEditCallback listener) {
		owner = manager;
		this.listener = listener;
	}

	private Integer runCommand(String[] commands) {
		Integer result;
		try {
			owner.process = Runtime.getRuntime().exec(commands);
			new FfmpegLogDrainer(owner.process.getErrorStream()).start();
			InputStream ffmpegOutput = owner.process.getInputStream();
			// ffmpeg writes its numbers with a decimal point, whatever the phone's language
			Scanner scanner = new Scanner(ffmpegOutput).useLocale(Locale.US);

			// Reading ends at end of output, or when the manager clears running. A token that is
			// not a number is skipped.
			while (owner.running && scanner.hasNext()) {
				if (!scanner.hasNextDouble()) {
					scanner.next();
					continue;
				}
				Double progress = scanner.nextDouble();
				publishProgress(new Double[]{progress});
				Log.d("VideoEditor", "ffmpeg: " + progress);
			}
			// Blocks until ffmpeg exits, including after the loop was left early because running
			// was cleared.
			result = owner.process.waitFor();
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		return runCommand((String[]) args);
	}

	@Override
	protected final void onCancelled() {
		if (listener != null)
			listener.onFailure();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer code = (Integer) result;
		Log.d("VideoEditor", "finish with code " + code.intValue());
		if (listener != null) {
			if (code.intValue() == 0) {
				listener.onSuccess();
			} else {
				listener.onFailure();
			}
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] args) {
		// publishProgress was given a Double[] of one element, so the first entry is the value.
		Double[] values = (Double[]) args;
		if (listener != null) {
			double progress = values[0].doubleValue();
			listener.onProgress(Double.valueOf(progress));
		}
	}
}
