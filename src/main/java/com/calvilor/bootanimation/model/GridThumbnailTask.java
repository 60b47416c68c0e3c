/*
 * Loads one grid thumbnail for MediaGridAdapter2. doInBackground reads the file path stored on the
 * ImageView under R.id.video_path, decodes a subsampled bitmap, optionally rotates it, and stores
 * it in the adapter's cache as a LayerDrawable. onPostExecute then drops the id from the adapter's
 * pendingIds. Only if the ImageView is still tagged with the same id does it either show the
 * drawable or record the id in failedPositions, so bindView will not retry that id. The
 * ImageView's monitor guards this tag check against bindView retagging the view.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.ExtAsyncTask;
import com.calvilor.bootanimation.util.BootAnimUtils;

public final class GridThumbnailTask extends ExtAsyncTask {

    final MediaGridAdapter2 owner;

    /**
     * Holds the cursor _ID passed by bindView, not a list position; it is compared with the
     * ImageView tag and with the id of bindView's next item.
     */
    int position;

    private ImageView imageView = null;

    private Context context = null;

    /**
     * Rotation applied to each decoded bitmap; used only while needsRotation stays true.
     */
    private Matrix rotationMatrix;

    private boolean needsRotation;

    GridThumbnailTask(final MediaGridAdapter2 owner, final Context context, final ImageView imageView,
            final int position) {
        super();
        this.owner = owner;
        this.context = context;
        this.position = position;
        this.imageView = imageView;
        this.rotationMatrix = new Matrix();
        // Rotation settings are read once when the task is built, so a later change affects only
        // tasks created afterwards.
        this.needsRotation = BootAnimUtils.isAnimateRotate(context);
        if (this.needsRotation) {
            // Offsetting by 90 means a configured angle of 90 yields 0 and disables rotation; a
            // configured 180 rotates by 90.
            final int rotateDegree = BootAnimUtils.getImageRotateDegree(context) - 90;

            if (rotateDegree == 0) {
                this.needsRotation = false;
            } else {
                this.rotationMatrix.setRotate(rotateDegree);
            }
        }
    }

    /**
     * Two-pass decode: the first pass fills only outWidth and outHeight, and the second decodes at
     * a subsample computed for a 144x108 dp box; returns null for a null path or when memory runs
     * out.
     */
    private Bitmap decodeThumbnail(final String dataPath) {
        Bitmap scaledThumbnail = null;
        if (dataPath != null) {

            try {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(dataPath, decodeOptions);

                decodeOptions.inJustDecodeBounds = false;

                // decode image for thumbnail size.
                float density = context.getResources().getDisplayMetrics().density;
                // On a density-2 screen the target box is 288x216 pixels.
                int width = (int) (144 * density);
                int height = (int) (108 * density);
                decodeOptions.inSampleSize = owner.calculateInSampleSize(decodeOptions.outWidth,
                        decodeOptions.outHeight, width, height);
                scaledThumbnail = BitmapFactory.decodeFile(dataPath, decodeOptions);
            } catch (OutOfMemoryError e) {
                Log.e("ThumbnailsAsyncTask", "Out Of Memory Error");
                e.printStackTrace();
            }
        }

        return scaledThumbnail;
    }

    @Override
    protected final void onPostExecute(final Object resultObj) {
        final LayerDrawable layerDrawable = (LayerDrawable) resultObj;

        super.onPostExecute(layerDrawable);

        // Remove after finished running.
        owner.pendingIds.remove(position);

        if (imageView != null) {
            // Add into failedPositions on failure.
            synchronized (imageView) {
                if (((Integer) imageView.getTag()).intValue() == position) {
                    if (layerDrawable != null) {
                        // If task success.
                        // Update thumbnails image.
                        imageView.setBackgroundDrawable(layerDrawable);
                    } else {
                        // If task failed.
                        // Add into failedPositions.
                        synchronized (owner.failedPositions) {
                            owner.failedPositions.add(position);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final Object doInBackground() {
        // Lowers the priority of the thread running this task, so decoding yields to
        // higher-priority threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        LayerDrawable layerDrawable = null;
        if (position >= 0) {
            // Get data path.
            String dataPath = (String) imageView.getTag(R.id.video_path);

            // Decode video thumbnails into scaled bitmap.
            Bitmap bitmap = decodeThumbnail(dataPath);

            // Check results failed.
            if (bitmap == null) {
                Log.d("ThumbnailsAsyncTask", "Can not create scaled thumbnails image, video id is "
                        + position);
            } else {
                // Creates a rotated copy and recycles the original, so only one full bitmap stays
                // referenced.
                if (this.needsRotation) {
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                            this.rotationMatrix, true);
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }

                layerDrawable = owner.cacheThumbnail(position, bitmap);
            }
        } else {
            Log.d("ThumbnailsAsyncTask", "Illegal video id: " + position);
        }

        return layerDrawable;
    }

}
