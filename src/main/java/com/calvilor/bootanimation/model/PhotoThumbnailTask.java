/*
 * Loads one thumbnail for MediaGridAdapter, following the grid task's flow without its rotation
 * step. doInBackground decodes a subsampled bitmap from the path stored on the ImageView under
 * R.id.video_path and hands it to the owner's cacheThumbnail. onPostExecute removes videoId from
 * the owner's pendingIds. While the ImageView is still tagged with videoId, it then either shows
 * the drawable or adds the id to the owner's excludedIds.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.ExtAsyncTask;

public final class PhotoThumbnailTask extends ExtAsyncTask {

    final MediaGridAdapter owner;

    /**
     * Id this task loads; it must match the ImageView's Integer tag for the result to be applied.
     */
    int videoId;

    private ImageView imageView = null;

    private Context context = null;

    PhotoThumbnailTask(final MediaGridAdapter owner, final Context context,
            final ImageView imageView, final int videoId) {
        super();
        this.owner = owner;
        this.context = context;
        this.videoId = videoId;
        this.imageView = imageView;
    }

    /**
     * Returns null for a null path or on OutOfMemoryError. The first decode only reads dimensions,
     * which size the subsample for a 144x108 dp target, for example 288x216 pixels at density 2.
     */
    private Bitmap decodeThumbnail(final String dataPath) {
        Bitmap scaleBitmap = null;
        if (dataPath != null) {
            try {
                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(dataPath, bounds);

                bounds.inJustDecodeBounds = false;

                float density = context.getResources().getDisplayMetrics().density;
                int width = (int) (144 * density);
                int height = (int) (108 * density);
                bounds.inSampleSize = owner.calculateInSampleSize(bounds.outWidth, bounds.outHeight,
                        width, height);
                scaleBitmap = BitmapFactory.decodeFile(dataPath, bounds);
            } catch (OutOfMemoryError e) {
                Log.e("ThumbnailsAsyncTask", "Out Of Memory Error");
                e.printStackTrace();
            }
        }
        return scaleBitmap;
    }

    @Override
    protected final void onPostExecute(final Object resultObj) {
        final LayerDrawable result = (LayerDrawable) resultObj;

        super.onPostExecute(result);

        // Remove after finished running.
        owner.pendingIds.remove(videoId);

        if (imageView != null) {
            // Add into excluded_ids on failure.
            synchronized (imageView) {
                // A mismatch means the view now shows another item, so the result is dropped
                // without marking a failure.
                if (((Integer) imageView.getTag()).intValue() == videoId) {
                    if (result != null) {
                        // If task success.
                        // Update thumbnails image.
                        imageView.setBackgroundDrawable(result);
                    } else {
                        // If task failed.
                        // Add into excluded_ids.
                        synchronized (owner.excludedIds) {
                            owner.excludedIds.add(videoId);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final Object doInBackground() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        LayerDrawable layerDrawable = null;
        // Negative ids skip decoding and yield null, which onPostExecute treats as a failure.
        if (videoId >= 0) {
            // Get data path.
            String dataPath = (String) imageView.getTag(R.id.video_path);
            // Decode video thumbnails into scaled bitmap.
            Bitmap scaledThumbnail = decodeThumbnail(dataPath);

            // Check results failed.
            if (scaledThumbnail == null) {
                Log.d("ThumbnailsAsyncTask", "Can not create scaled thumbnails image, video id is "
                        + videoId);
            } else {
                layerDrawable = owner.cacheThumbnail(videoId, scaledThumbnail);
            }
        } else {
            Log.d("ThumbnailsAsyncTask", "Illegal video id: " + videoId);
        }
        return layerDrawable;
    }

}
