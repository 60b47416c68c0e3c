/*
 * Builds the thumbnail for one FolderAdapter row. doInBackground finds the image path, decodes it
 * at the icon size or falls back to a MediaStore thumbnail, and stores the drawable in the
 * adapter's cache. onPostExecute then clears the pending mark and either shows the drawable or
 * records the id as failed.
 */
package com.calvilor.bootanimation.model;

import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Process;
import android.util.Log;
import android.widget.ImageView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.ExtAsyncTask;

public final class FolderThumbnailTask extends ExtAsyncTask {
    private ImageView imageView;
    /**
     * FolderAdapter.getView compares this id with the folder being bound to decide whether to
     * cancel the task.
     */
    long videoId;
    final FolderAdapter adapter;

    FolderThumbnailTask(FolderAdapter adapter, ImageView image, long id) {
        this.adapter = adapter;
        this.videoId = id;
        this.imageView = image;
    }

    @Override
    protected final void onPostExecute(Object result) {
        LayerDrawable thumbnailDrawable = (LayerDrawable) result;
        super.onPostExecute(thumbnailDrawable);
        // pendingIds is null once clearCaches has run.
        if (this.adapter.pendingIds != null) {
            this.adapter.pendingIds.remove(Long.valueOf(this.videoId));
        }
        if (this.imageView != null) {
            synchronized (this.imageView) {
                // Only apply the result if the view still shows this item
                if (((Long) this.imageView.getTag()).longValue() == this.videoId) {
                    // A null result marks the id as failed so getView never retries it; a result
                    // for a view that has moved on is not shown, but it is already cached.
                    if (thumbnailDrawable != null) {
                        this.imageView.setBackgroundDrawable(thumbnailDrawable);
                    } else {
                        synchronized (this.adapter.failedIds) {
                            this.adapter.failedIds.add(Long.valueOf(this.videoId));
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
        // A negative id yields no drawable, which onPostExecute then records as a failure.
        if (this.videoId < 0) {
            Log.d("ThumbnailsAsyncTask", "Illegal video id: " + this.videoId);
        } else {
            String imagePath = this.adapter.getImagePath(this.videoId);
            // The target size is the icon dimension, already in pixels for the display density.
            int width = (int) (this.adapter.context.getResources()
                    .getDimension(R.dimen.morefolder_item_icon_width));
            int height = (int) (this.adapter.context.getResources()
                    .getDimension(R.dimen.morefolder_item_icon_height));
            Bitmap bitmap = FolderAdapter.decodeSampled(imagePath, width,
                    height);
            // A second try through MediaStore covers a missing path or a file that does not
            // decode.
            if (bitmap == null) {
                bitmap = this.adapter.createThumbnail(this.videoId, height, height);
            }
            if (bitmap == null) {
                Log.d("ThumbnailsAsyncTask",
                        "Can not create scaled thumbnails image, video id is "
                                + this.videoId);
            } else {
                // Caching before onPostExecute lets a later bind of the same id use the drawable,
                // even if this view now shows another folder.
                layerDrawable = this.adapter.cacheThumbnail(
                        this.videoId, bitmap);
            }
        }
        return layerDrawable;
    }
}
