/*
 * Keeps one shared instance that installs an ffmpeg binary from the app's assets into the files
 * directory and runs it through AsyncTasks. cutVideo copies a range of a video with
 * FfmpegProgressTask, and convertToFrames extracts numbered images with FfmpegCommandTask. The
 * tasks store the spawned Process in the process field and read running and cancelled, which
 * cancelTask and forceCancel change to stop the work. Each run first checks that the binary exists
 * and shows a failure toast instead of starting when it does not.
 */
package com.calvilor.bootanimation.video;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.PreviewControl;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class FfmpegManager {

	private static FfmpegManager instance;
	private FfmpegProgressTask cutTask;
	private FfmpegCommandTask convertTask;
	/**
	 * Set true when a task starts. FfmpegProgressTask stops reading progress once it becomes
	 * false.
	 */
	volatile boolean running;
	/**
	 * Set by cancelTask so that FfmpegCommandTask's onCancelled releases the listener rather than
	 * stopping it.
	 */
	volatile boolean cancelled;
	/**
	 * The running ffmpeg child, written by the tasks. It is destroyed before a new conversion and
	 * on cancel.
	 */
	Process process;

	static {
		instance = null;
	}

	private FfmpegManager() {
		process = null;
		running = false;
		cancelled = false;
	}

	/**
	 * Creates the instance on the first call and, if no binary is in the files directory yet,
	 * streams the ffmpeg asset there in 8092-byte chunks and sets its permissions. A failed copy
	 * deletes the partial file so ffmpegExists reports it missing. The copy sits inside the
	 * first-call branch, so later calls do not attempt it.
	 */
	public static synchronized FfmpegManager getInstance(Context context) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		if (instance == null) {
			instance = new FfmpegManager();
			if (!ffmpegExists(context)) {
				String ffmpegAbsPath = context.getFilesDir().getAbsolutePath()
						+ "/ffmpeg";
				try {
					inputStream = context.getAssets().open("ffmpeg");
					outputStream = new FileOutputStream(ffmpegAbsPath);
					byte[] buffer = new byte[8092];
					int count;
					while ((count = inputStream.read(buffer)) != -1) {
						// Transfer bytes from in to out
						outputStream.write(buffer, 0, count);
					}				

					BootAnimUtils.setFilePermissions(ffmpegAbsPath);
				} catch (Exception e) {
					e.printStackTrace();
					new File(ffmpegAbsPath).delete();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	private static boolean ffmpegExists(Context context) {
		String ffmpegAbsPath = context.getFilesDir().getAbsolutePath()
				+ "/ffmpeg";
		Log.e("VideoEditor", "path = " + ffmpegAbsPath);
		return (new File(ffmpegAbsPath)).exists();
	}

	public final void cutVideo(Context context, String fromPath,
			String to, int startMs, int durationMs, VideoEditCallback cb) {
		// Builds an ffmpeg call that copies the audio and video streams of the range given by
		// startMs and durationMs into to without re-encoding, overwriting it (-y). Progress and
		// the result reach cb through FfmpegProgressTask.
		cutTask = new FfmpegProgressTask(this, cb);
		running = true;

		String[] cmd = new String[] {
				context.getFilesDir().getAbsolutePath() + "/ffmpeg",
				"-ss", String.valueOf(startMs),
				"-t", String.valueOf(durationMs),
				"-i", fromPath,
				"-vcodec", "copy", "-acodec", "copy", "-sameq", "-y", to };
		if (ffmpegExists(context))
		    cutTask.execute(cmd);
		else
			Toast.makeText(context,
					context.getString(R.string.video_cut_fail),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds an ffmpeg call that writes fps images per second at the given size as image2 files
	 * named through the %3d pattern in the extract directory. With needRotate it adds transpose=1,
	 * which rotates frames 90 degrees clockwise, and records the video's rotation metadata through
	 * BootAnimUtils (0 if missing or unreadable); otherwise the rotate flag is cleared.
	 */
	public final void convertToFrames(Context context, String from,
			String size, int fps, boolean needRotate, PreviewControl cb) {
		convertTask = new FfmpegCommandTask(this, cb);
		running = true;

		List<String> cmdList = new ArrayList<String>();
		cmdList.add(context.getFilesDir().getAbsolutePath() + "/ffmpeg");
		cmdList.add("-i");
		cmdList.add(from);
		cmdList.add("-r");
		cmdList.add(String.valueOf(fps));
		cmdList.add("-f");
		cmdList.add("image2");
		cmdList.add("-s");
		cmdList.add(size);
		if (needRotate) {
			cmdList.add("-y");
			cmdList.add("-vf");
			cmdList.add("transpose=1");
			cmdList.add(new StringBuilder().append(AppPaths.EXTRACT_IMAGE_DIR)
					.append("%3d").append(AppPaths.IMAGE_SUFFIX).toString());
			int rotation = 0;
			try {
				// get video rotation
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				String value;
				try {
					retriever.setDataSource(from);
					value = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				} finally {
					retriever.release();
				}
				if (null != value) {
					rotation = Integer.parseInt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			BootAnimUtils.setAnimateRotate(context);
			BootAnimUtils.setImageRotateDegree(context, rotation);
		} else {
			cmdList.add(new StringBuilder().append(AppPaths.EXTRACT_IMAGE_DIR)
					.append("%3d").append(AppPaths.IMAGE_SUFFIX).toString());
			BootAnimUtils.clearAnimateRotate(context);
		}
		String[] cmd = cmdList.toArray(new String[cmdList.size()]);
		// Destroys a process left from an earlier run before the new one starts.
		if (null != process) {
			process.destroy();
			process = null;
		}
		if (ffmpegExists(context))
		    convertTask.execute(cmd);
		else
			Toast.makeText(context,
					context.getString(R.string.video_cut_fail),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only acts while running. It clears running, destroys the child and cancels the conversion
	 * task, whose onCancelled then sees cancelled as true and releases the listener. The loop also
	 * kills any app process whose name matches the ffmpeg binary path.
	 */
	public final void cancelTask(Context context) {
		if (running) {
			running = false;
			if (null != process) {
				process.destroy();
				process = null;
			}
			convertTask.cancel(true);
			cancelled = true;

			// To avoid other ffmpeg process remains
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfo = mgr.getRunningAppProcesses();
            for (int i = 0; i < procInfo.size(); i++) {
                    ActivityManager.RunningAppProcessInfo runningProc = procInfo.get(i);
                    if (runningProc.processName.equalsIgnoreCase("/data/data/com.calvilor.bootanimation/files/ffmpeg")) {
                            android.os.Process.killProcess(runningProc.pid);
                    }
            }
		}
	}

	/**
	 * Counterpart for cutVideo. Clearing running ends FfmpegProgressTask's reading loop, matching
	 * processes are killed, and cancelling the cut task makes its onCancelled report failure to
	 * the callback.
	 */
	public final void forceCancel(Context context) {
		if (running) {
			running = false;

			// To avoid other ffmpeg process remains
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfo = mgr.getRunningAppProcesses();
            for (int i = 0; i < procInfo.size(); i++) {
                    ActivityManager.RunningAppProcessInfo runningProc = procInfo.get(i);
                    if (runningProc.processName.equalsIgnoreCase("/data/data/com.calvilor.bootanimation/files/ffmpeg")) {
                            android.os.Process.killProcess(runningProc.pid);
                    }
            }
			
			running = false;
	        if (null != process) {
	            process.destroy();
	            process = null;
	        }
	        cutTask.cancel(true);
		}
	}
}
