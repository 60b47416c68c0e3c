package com.calvilor.bootanimation.activity;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Process;
import android.provider.MediaStore;

import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies the selected images from the media store into EXPORT_IMAGE_DIR, has the media scanner
 * index that folder, and shows the export dialog when the scan reports back.
 */
final class MediaScanTask extends AsyncTask {
    final BootAnimationActivity activity;
    // the selection as it stood when the export was tapped, copied on the main thread
    private ArrayList selected;

    private MediaScanTask(BootAnimationActivity activity) {
		this.activity = activity;
	}

    MediaScanTask(BootAnimationActivity activity, byte unused) {
        this(activity);
    }

	private Boolean collectAndScanMedia() {
        if (isCancelled()) {
            return null;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        BootAnimationActivity.deleteExportedImages(activity);
        activity.emptyDirectory();
        Cursor cursor = null;
        // Any failure while reading or copying silently ends the copy loop; the cursor is still
        // closed and the scan below covers whatever was copied.
        try {
            cursor = activity.getContentResolver().query(
                    AppPaths.EXTRACT_IMAGE_URI,
                    AppPaths.EXTRACT_IMAGE_PROJECTION,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // selected holds string values here, so the int in the first projected
                    // column is turned into a string to match.
                    if (selected.contains(cursor.getInt(0) + "")) {
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        String filename = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        // The target name is EXPORT_IMAGE_DIR, then the display name, then
                        // IMAGE_SUFFIX, in that order.
                        String absoluteName = AppPaths.EXPORT_IMAGE_DIR + filename + AppPaths.IMAGE_SUFFIX;
                        BootAnimUtils.copyFile(new File(path), new File(absoluteName));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File animateDir = new File(AppPaths.EXPORT_IMAGE_DIR);
        File[] imgFiles = animateDir.listFiles();
        int total = imgFiles.length;
        ArrayList<String> imgPaths = new ArrayList<String>(
                imgFiles.length);
        for (int i = 0; i < total; i++) {
            imgPaths.add(imgFiles[i].getAbsolutePath());
        }
        String[] imgPathsArr = imgPaths.toArray(new String[total]);
        MediaScannerConnection.scanFile(activity, imgPathsArr,
                null, new ScanCompletedListener(this));
        // true is returned before scanning finishes, so onPostExecute can close the progress
        // dialog while the scan is still running.
        return true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return collectAndScanMedia();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        selected = new ArrayList(activity.selectedPaths);
        BootAnimationActivity.showExportProgressDialog(activity);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The dialog may never have been shown or may already be closed; the animation images are
        // cleared only when this call dismisses it.
        if (activity.exportProgressDialog != null
                && activity.exportProgressDialog.isShowing()) {
            activity.exportProgressDialog.dismiss();
            BootAnimationActivity.clearAnimationImages(activity);
        }
    }
}
