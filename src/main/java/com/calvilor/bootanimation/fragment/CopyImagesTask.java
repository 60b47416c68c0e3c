/*
 * Background task that turns the images picked in VideoSourceFragment into a numbered frame
 * sequence and then opens a preview of the result. Each selected image is scaled to the fragment's
 * screen size and written as a two-digit file in FOLDER1_DIR. The task then writes a boot script
 * for that frame count, records a timestamped zip entry and clears the cache folders. On the UI
 * thread, onPostExecute closes the fragment's progress dialog. It then starts
 * AnimationPreviewActivity or shows a failure toast.
 */
package com.calvilor.bootanimation.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.activity.AnimationPreviewActivity;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

final class CopyImagesTask extends AsyncTask {
	private CopyImagesTask(VideoSourceFragment videoSourcefragment) {
		super();
		fragment = videoSourcefragment;
	}

	CopyImagesTask(VideoSourceFragment videosourcefragment, byte marker) {
		this(videosourcefragment);
	}

	/**
	 * Returns true whenever no exception is thrown, including when nothing is selected; in that
	 * case animationPath stays null and onPostExecute only closes the dialog.
	 */
	private Boolean zipImages() {
		boolean flag = false;
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		try {
			// The static selection list is read from this worker thread, so it must not be changed
			// while the task runs.
			boolean hassource = VideoSourceFragment.selectedImages != null
					&& VideoSourceFragment.selectedImages.size() > 0;
			if (hassource) {
				ImageItem $imageitem = null;
				Iterator iterator = VideoSourceFragment.selectedImages.iterator();
				// Files are numbered from 01 in iteration order, with two digits so that name order
				// is play order. After the loop n is one past the count.
				int n = 1;
				while (iterator.hasNext()) {
					$imageitem = (ImageItem) iterator.next();
					String descPath = AppPaths.FOLDER1_DIR + File.separator
							+ String.format("%02d", n) + AppPaths.IMAGE_SUFFIX;
					VideoSourceFragment.scaleImageToFile($imageitem.imagePath,
							fragment.screenWidth, fragment.screenHeight,
							descPath);
					n++;
				}

				// The zip name is "images_" plus the current local time as yyyyMMdd_HHmmss plus
				// ".zip", so two runs within one second produce the same name.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String $zipName = "images_" + sdf.format(new Date())
						+ ".zip";
				animationPath = AppPaths.ZIP_DIR + $zipName;
				// n - 1 is the number of files written: three images leave n at 4 and pass 3.
				VideoSourceFragment.writeBootScript(fragment, n - 1,
						$zipName);
				// $imageitem holds the last image iterated, so the record refers to the final
				// frame's source path.
				VideoSourceFragment.insertAnimationRecord(fragment, $zipName,
						animationPath, $imageitem.imagePath);
				BootAnimUtils.clearCacheDirs();
			}
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	protected final Object doInBackground(Object params[]) {
		return zipImages();
	}

	/**
	 * Runs on the UI thread; flag is never null because zipImages always returns a Boolean.
	 */
	protected final void onPostExecute(Object obj) {
		Boolean flag = (Boolean) obj;
		super.onPostExecute(flag);
		fragment.makeProgressDialog.dismiss();
		if (flag.booleanValue()) {
			// A successful run with no selection leaves animationPath null, so no preview opens
			// and the selection is kept.
			if (animationPath != null && !animationPath.trim().equals("")) {
				Intent intent = new Intent(fragment.activity,
						AnimationPreviewActivity.class);
				intent.putExtra("animation_path", animationPath);
				fragment.startActivity(intent);
				VideoSourceFragment.resetSelection(fragment);
			}
		} else {
			Toast.makeText(fragment.activity, R.string.pick_images_copy_fail,
					Toast.LENGTH_LONG).show();
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}

	private String animationPath;
	final VideoSourceFragment fragment;
}
