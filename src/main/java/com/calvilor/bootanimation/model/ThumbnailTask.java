/*
 * Loads the thumbnail for one VideoListAdapter row. doInBackground looks the row up through
 * MediaQueryManager, decodes the stored image file at reduced size and stores the drawable through
 * VideoListAdapter.cacheDrawable. onPostExecute clears the id from the adapter's pending set. It
 * then shows the drawable if the image view still carries this id, or adds the id to skippedIds
 * when there is no drawable.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.LayerDrawable;
import android.os.Process;
import android.util.Log;
import android.widget.ImageView;

import com.calvilor.bootanimation.async.ExtAsyncTask;
import com.calvilor.bootanimation.persistence.MediaQueryManager;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;

public final class ThumbnailTask extends ExtAsyncTask {
    private Context context = null;
    private ImageView imageView;
    private MediaQueryManager mediaHelper;
    /**
     * Compared with the image view's Integer tag before the result is shown.
     */
    int videoId;
    /**
     * Rotation is 270 degrees when BootAnimUtils.isAnimateRotate is true for the context,
     * otherwise 90.
     */
    private Matrix rotationMatrix;
    final VideoListAdapter adapter;

    ThumbnailTask(VideoListAdapter adapter, Context videoRingtoneList,
            ImageView image, MediaQueryManager helper, int id) {
        this.adapter = adapter;
        this.context = videoRingtoneList;
        this.videoId = id;
        this.mediaHelper = helper;
        this.imageView = image;
        this.rotationMatrix = new Matrix();
        if (BootAnimUtils.isAnimateRotate(videoRingtoneList)) {
            this.rotationMatrix.setRotate(270.0f);
        } else {
            this.rotationMatrix.setRotate(90.0f);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        LayerDrawable thumbnailDrawable = (LayerDrawable) result;
        super.onPostExecute(thumbnailDrawable);
        // The pending mark is cleared whatever the outcome, so the id no longer counts as loading.
        this.adapter.pendingIds.remove(this.videoId);
        if (this.imageView != null) {
            synchronized (this.imageView) {
                // Only apply the result if the view still shows this video
                if (((Integer) this.imageView.getTag())
                        .intValue() == this.videoId) {
                    if (thumbnailDrawable != null) {
                        this.imageView.setBackgroundDrawable(thumbnailDrawable);
                    } else {
                        // A null result adds the id to skippedIds under that list's lock.
                        synchronized (this.adapter.skippedIds) {
                            this.adapter.skippedIds.add(Integer
                                    .valueOf(this.videoId));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final Object doInBackground() {
        LayerDrawable layerDrawable = null;
        // Priority 10 is the platform's background priority, so decoding yields to the UI thread.
        Process.setThreadPriority(10);
        // A negative id yields null, which onPostExecute records in skippedIds.
        if (this.videoId < 0) {
            Log.d("ThumbnailsAsyncTask", "Illegal video id: " + this.videoId);
        } else {
            Bitmap bitmap;
            String path = queryVideoPath();
            bitmap = decodeThumbnail(path);
            if (bitmap == null) {
                Log.d("ThumbnailsAsyncTask",
                        "Can not create scaled thumbnails image, video id is "
                                + this.videoId);
            } else {
                // The result is cached before onPostExecute, so a later bind can reuse it even
                // when this view no longer needs it.
                layerDrawable = VideoListAdapter.cacheDrawable(this.videoId,
                        bitmap);
            }
        }
        return layerDrawable;
    }

    /**
     * A null path, a missing file or an out-of-memory error gives null. The target is 144 by 108
     * density-independent pixels; at density 3.0 computeSampleSize gets 432 by 324 together with
     * the image's own size from the bounds pass.
     */
    private Bitmap decodeThumbnail(String filePath) {
        Bitmap bitmap = null;
        if (filePath != null) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    options.inJustDecodeBounds = false;
                    float ratio = this.context.getResources().getDisplayMetrics().density;
                    options.inSampleSize = VideoListAdapter
                            .computeSampleSize(options.outWidth,
                                    options.outHeight, (int) (144.0f * ratio),
                                    (int) (ratio * 108.0f));
                    bitmap = BitmapFactory.decodeFile(filePath, options);
                }
            } catch (OutOfMemoryError e) {
                Log.e("ThumbnailsAsyncTask", "Out Of Memory Error");
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Reads _image_data from the first row that queryImageById returns. Gives null when the helper
     * is missing or no row matches, and closes the cursor in every case.
     */
    private String queryVideoPath() {
        String path = null;
        if (this.mediaHelper == null) {
            Log.d("ThumbnailsAsyncTask", "mediaContentHelper is null");
        } else {
            Cursor cursor = null;
            try {
                cursor = this.mediaHelper.queryImageById(this.videoId);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor
                            .getColumnIndex("_image_data"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }
}
