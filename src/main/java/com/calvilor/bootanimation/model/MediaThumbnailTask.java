/*
 * Builds the list thumbnail for one video id. doInBackground looks up the stored thumbnail path
 * via MediaQueryManager and decodes it downsampled. If that fails, it falls back to MediaStore's
 * MINI_KIND thumbnail cropped to 144x108 dp, and any result goes into the shared cache through
 * MediaListAdapter.cacheDrawable. onPostExecute removes the id from pendingIds when that set
 * exists. Only if the ImageView's tag still holds this id does it show the drawable, or record the
 * id in skippedIds when that list exists.
 */
package com.calvilor.bootanimation.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.calvilor.bootanimation.async.ExtAsyncTask;
import com.calvilor.bootanimation.persistence.MediaQueryManager;

public final class MediaThumbnailTask extends ExtAsyncTask {
  private Context context = null;
  private MediaQueryManager mediaHelper;
  private ImageView imageView;
  private ContentResolver resolver;
  /**
   * Read by MediaListAdapter.bindView to decide whether a recycled row's task must be cancelled.
   */
  int videoId;

  /**
   * Two passes: the first reads only the bounds to choose inSampleSize, the second decodes. If the
   * bounds read fails, outWidth and outHeight are -1, the sample size stays 1 and the second
   * decode returns null too. An OutOfMemoryError yields null, so the caller falls back to
   * MediaStore.
   */
  private Bitmap decodeThumbnail(String path) {
    Bitmap thumbnail = null;
    if (path != null) {
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // 144x108 dp in pixels; at density 2 that is 288x216, so a 1280x720 source gets sample
        // size 4 (1280/288 = 4.4).
        float density = context.getResources().getDisplayMetrics().density;
        options.inSampleSize = MediaListAdapter.computeSampleSize(options.outWidth,
            options.outHeight, (int) (144.0F * density), (int) (density * 108.0F));
        thumbnail = BitmapFactory.decodeFile(path, options);
      } catch (OutOfMemoryError ome) {
        Log.e("ThumbnailsAsyncTask", "Out Of Memory Error");
        ome.printStackTrace();
      }
    }
    return thumbnail;
  }

  /**
   * Returns the DATA value of the first thumbnail row, or null when there is no helper, no cursor
   * or no row; the cursor is closed in every case.
   */
  private String queryVideoPath() {
    String filePath = null;
    Cursor cursor = null;
    if (mediaHelper == null) {
      Log.d("ThumbnailsAsyncTask", "mediaContentHelper is null");
    } else {
      try {
        cursor = mediaHelper.queryVideoThumbnails(videoId);
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return filePath;
  }

  /**
   * Any exception from MediaStore yields null; otherwise the result is centre-cropped and scaled
   * to the same 144x108 dp box.
   */
  private Bitmap createThumbnail() {
    Bitmap thumbnail = null;
    try {
      thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
          MediaStore.Video.Thumbnails.MINI_KIND, null);
    } catch (Exception e) {
      Log.e("ThumbnailsAsyncTask", "Thumbnails image file is not avialable, videoId " + videoId);
      return thumbnail;
    }
    float density = context.getResources().getDisplayMetrics().density;
    thumbnail = ThumbnailUtils.extractThumbnail(thumbnail,
        (int) (144.0F * density), (int) (density * 108.0F));
    return thumbnail;
  }

  MediaThumbnailTask(MediaListAdapter mediaAdapter, Context paramContext, ImageView imageView,
                    MediaQueryManager mediaHelper, int videoId) {
    super();
    this.mediaAdapter = mediaAdapter;
    context = paramContext;
    this.videoId = videoId;
    this.mediaHelper = mediaHelper;
    this.imageView = imageView;
    resolver = paramContext.getContentResolver();
  }

  @Override
  protected final Object doInBackground() {
    LayerDrawable drawable = null;
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    if (videoId < 0) {
      Log.d("ThumbnailsAsyncTask", "Illegal video id: " + videoId);
    } else {
      Bitmap thumbnail = decodeThumbnail(queryVideoPath());
      if (thumbnail == null) {
        thumbnail = createThumbnail();
      }
      if (thumbnail == null) {
        Log.d("ThumbnailsAsyncTask", "Can not create scaled thumbnails image, video id is "
            + videoId);
        thumbnail = null;
      } else {
        // Only a non-null thumbnail is cached; otherwise the task returns null.
        drawable = MediaListAdapter.cacheDrawable(videoId, thumbnail);
      }
    }
    return drawable;
  }

  final MediaListAdapter mediaAdapter;

  @Override
  protected final void onPostExecute(Object paramObject) {
    LayerDrawable drawable = (LayerDrawable) paramObject;
    super.onPostExecute(drawable);
    // After the adapter's release the id sets are null, so this test and the one below skip the
    // bookkeeping.
    if (mediaAdapter.pendingIds != null)
      mediaAdapter.pendingIds.remove(videoId);
    if (imageView != null) {
      synchronized (imageView) {
        // The tag is the id bindView last set; a view since recycled for another video keeps its
        // current image.
        if (((Integer) imageView.getTag()).intValue() == videoId) {
          if (drawable != null) {
            imageView.setBackgroundDrawable(drawable);
          } else {
            if (mediaAdapter.skippedIds == null)
              return;
            synchronized (mediaAdapter.skippedIds) {
              mediaAdapter.skippedIds.add(Integer.valueOf(videoId));
            }
          }
        }
      }
    }
  }
}
