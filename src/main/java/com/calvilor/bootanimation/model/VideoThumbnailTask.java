/*
 * Loads one list thumbnail for VideoListAdapter2. doInBackground resolves the file path and
 * decodes it at the ImageView's current size, falling back to a MediaStore thumbnail if that
 * yields nothing. It then caches the result as a LayerDrawable. onPostExecute clears the id from
 * pendingIds and, only while the ImageView is still tagged with this id, shows the drawable or
 * records the id in failedIds. Both lists are null-checked because release may have cleared them.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.calvilor.bootanimation.async.ExtAsyncTask;

public final class VideoThumbnailTask extends ExtAsyncTask {

    final VideoListAdapter2 owner;

    /**
     * Media id this task loads; getView compares it with the next item's id to decide whether to
     * cancel.
     */
    long videoId;

    private ImageView imageView = null;

    private Context context = null;

    VideoThumbnailTask(final VideoListAdapter2 owner, final Context context,
            final ImageView imageView, final long videoId) {
        super();
        this.owner = owner;
        this.context = context;
        this.videoId = videoId;
        this.imageView = imageView;
    }

    @Override
    protected final void onPostExecute(final Object resultObj) {
        final LayerDrawable layerDrawable = (LayerDrawable) resultObj;

        super.onPostExecute(layerDrawable);

        // Remove after finished running.
        if (owner.pendingIds != null) {
            owner.pendingIds.remove(videoId);
        }

        if (imageView != null) {
            // Add into failedIds on failure.
            synchronized (imageView) {
                // getView sets this tag to the item's id and it is read back as a Long; a
                // different value means the view was rebound, so the result is dropped without
                // marking a failure.
                if (((Long) imageView.getTag()).longValue() == videoId) {
                    if (layerDrawable != null) {
                        // If task success.
                        // Update thumbnails image.
                        imageView.setBackgroundDrawable(layerDrawable);
                    } else if (owner.failedIds != null) {
                        // If task failed.
                        // Add into failedIds.
                        synchronized (owner.failedIds) {
                            owner.failedIds.add(videoId);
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
        if (videoId >= 0) {
            // Get data path.
            String dataPath = owner.getDataPath(videoId);

            // Decode video thumbnails into scaled bitmap.
            Bitmap scaledThumbnail = owner.decodeScaledBitmap(dataPath, imageView.getWidth(),
                    imageView.getHeight());
            // Before layout the view's width is 0, so decodeScaledBitmap returns null and this
            // fallback crops to the default 144x108 dp.
            if (scaledThumbnail == null) {
                scaledThumbnail = owner.createThumbnailBitmap(videoId, imageView.getWidth(),
                        imageView.getHeight());

            }

            // Check results failed.
            if (scaledThumbnail == null) {
                Log.d("ThumbnailsAsyncTask", "Can not create scaled thumbnails image, video id is "
                        + videoId);
            } else {
                layerDrawable = owner.toLayerDrawable(videoId, scaledThumbnail);
            }
        } else {
            Log.d("ThumbnailsAsyncTask", "Illegal video id: " + videoId);
        }

        return layerDrawable;
    }

}
