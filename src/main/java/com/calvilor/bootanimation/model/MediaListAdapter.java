/*
 * Binds rows of a video cursor to list items showing the display name, a duration formatted as
 * h:mm:ss, m:ss or 00:ss, and a thumbnail. Thumbnails are looked up in a static cache keyed by
 * video id. On a miss a MediaThumbnailTask is started and stored in the row view's tag; it later
 * writes into the cache through cacheDrawable and updates pendingIds or skippedIds. Ids in
 * skippedIds get no further task. release nulls the cache and the id sets, after which
 * cacheDrawable and bindView skip the cache and the task skips the sets.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.TaskCallback;
import com.calvilor.bootanimation.persistence.MediaQueryManager;

import java.util.ArrayList;
import java.util.HashSet;

public final class MediaListAdapter extends CursorAdapter {
  
  private MediaThumbnailTask currentTask;
  
  /**
   * Static and shared by all instances: each constructor replaces it, release sets it to null, and
   * cacheDrawable writes only while it is non-null.
   */
  private static MediaThumbnailCache thumbnailCache;
  private Context context = null;
  private LayoutInflater inflater;
  /**
   * Ids whose thumbnail task has been started; the task removes its id in onPostExecute.
   */
  HashSet pendingIds = null;
  /**
   * Ids whose task finished without a drawable while the view still showed that id; bindView
   * starts no new task for them.
   */
  ArrayList skippedIds;
  /**
   * Cursor column indexes, -1 when the cursor lacks the column; set in the constructor and again
   * in changeCursor.
   */
  private int idColumn, displayNameColumn, dataColumn, durationColumn;
  TaskCallback listener;
  private MediaQueryManager mediaHelper;

  public void setListener(TaskCallback listener) {
    this.listener = listener;
  }

  /**
   * Called from the task's doInBackground, so the put is synchronized on the cache, the same lock
   * bindView holds for its lookup. The drawable is returned even when no cache exists.
   */
  public static LayerDrawable cacheDrawable(int videoId, Bitmap bitmap) {
    Drawable drawable[] = new Drawable[1];
    drawable[0] = new BitmapDrawable(bitmap);
    LayerDrawable layer = new LayerDrawable(drawable);
    if (thumbnailCache != null) {
      synchronized (thumbnailCache) {
        thumbnailCache.put(videoId, layer);
      }
    }
    return layer;
  }

  /** Picks the decode sample size so the image is close to the requested size. */
  static int computeSampleSize(int width, int height,
                               int scaledWidth, int scaledHeight)
  {
    int roundedSize = 1;
    // Both halves of this test reduce to width > scaledWidth, so the width ratio wins whenever the
    // width is too large. Example against 216x162: 1280x720 gives 1280/216 = 5.9, truncated to 5;
    // 200x600 takes the height branch, 600/162 = 3.7, so 3; an image within both bounds keeps 1.
    if (((height > scaledHeight) && (width > scaledWidth)) ||
        ((height <= scaledHeight) && (width > scaledWidth))) {
      roundedSize = (int) ((float) width / (float) scaledWidth);
      if (roundedSize <= 1)
        return 1;
    } else if ((height > scaledHeight) && (width <= scaledWidth)) {
      roundedSize = (int) ((float) height / (float) scaledHeight);
      if (roundedSize <= 1)
        return 1;
    }
    return roundedSize;
  }

  public MediaListAdapter(Context context, Cursor cursor) {
    super(context, cursor);
    this.context = context;
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    pendingIds = new HashSet();
    mediaHelper = MediaQueryManager.getInstance(context);
    thumbnailCache = new MediaThumbnailCache(this);
    skippedIds = new ArrayList();

    if (cursor != null) {
      idColumn = cursor.getColumnIndex("_id");
      displayNameColumn = cursor.getColumnIndex("_display_name");
      dataColumn = cursor.getColumnIndex("_data");
      durationColumn = cursor.getColumnIndex("duration");
    }

    registerDataSetObserver(new MediaChangeObserver(this, (byte) 0));
  }
  
  public void release() {
    thumbnailCache = null;
    skippedIds = null;
    pendingIds = null;
    currentTask = null;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    int videoId = cursor.getInt(idColumn);

    // Views are recycled, so the tag may hold a task started for another row; it is cancelled when
    // still live and for a different id, and a failed cancel is only logged.
    currentTask = (MediaThumbnailTask) view.getTag();
    if (currentTask != null) {
      if (!currentTask.isCancelled() && currentTask.videoId != videoId && !currentTask.cancel()) {
        Log.d("MediaListAdapter", "Can not cancel thumbnails task, current video id = " + videoId + ", status = " + currentTask.getStatus());
      }
    }
    
    TextView mainTextView = (TextView) view.findViewById(R.id.text1);
    if (mainTextView != null) {
      mainTextView.setText(cursor.getString(displayNameColumn));
      mainTextView.setTag(cursor.getString(dataColumn));

      TextView subTextView = (TextView) view.findViewById(R.id.text2);
      subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
      long duration = cursor.getLong(durationColumn);
      // Duration is in milliseconds; anything under one second is raised to one, so short clips
      // show 00:01. Example: 3725000 ms gives 3725 s, hour 1, min 2, second 5, shown as 1:02:05.
      if (duration > 0L && duration < 1000L) {
        duration = 1000L;
      }
      duration /= 1000L;

      String durationString;
      if (this.context == null)
        durationString = String.format("%2d", new Object[] { Integer.valueOf(0),
                    this.context.getString(R.string.second) }).toString();
      else {
        long second = duration % 60L;
        long min = duration / 60L % 60L;
        long hour = duration / 3600L;

        if (hour > 0L)
          durationString = String.format("%d:%02d:%02d",
              new Object[] { Long.valueOf(hour), Long.valueOf(min),
                  Long.valueOf(second) }).toString();
        else if (min > 0L)
          durationString = String.format("%d:%02d", new Object[] { Long.valueOf(min),
              Long.valueOf(second) }).toString();
        else
          durationString = String.format("00:%02d", new Object[] { Long.valueOf(second) })
              .toString();
      }
      subTextView.setText(durationString);

      ImageView thumbnailView = (ImageView) view.findViewById(R.id.image1);
      // The id tag tells a finishing task whether this ImageView still shows its video; the task
      // reads it while holding the same lock.
      synchronized (thumbnailView) {
        thumbnailView.setTag(Integer.valueOf(videoId));
      }
      thumbnailView.setBackgroundResource(R.drawable.video_icon_list_pic);

      LayerDrawable cachedThumb = null;
      if (thumbnailCache != null) {
        synchronized (thumbnailCache) {
          cachedThumb = (LayerDrawable) thumbnailCache.get(videoId);
          if (cachedThumb != null) {
            thumbnailView.setBackgroundDrawable(cachedThumb);
          }
        }
      }
      if (thumbnailCache == null || cachedThumb == null) {
        if (!skippedIds.contains(videoId)) {
          pendingIds.add(videoId);
          MediaThumbnailTask task = new MediaThumbnailTask(this, context, thumbnailView,
              mediaHelper, videoId);
          thumbnailView.setTag(R.id.video_path,
              (String) mainTextView.getTag());
          // Kept in the row's tag so the next bindView on this recycled view can cancel it;
          // cleared below if execute throws.
          view.setTag(task);
          try {
            task.execute();
          } catch (Exception e) {
            view.setTag(null);
          }
        } else {
          pendingIds.remove(videoId);
        }
      }
    }
  }

  @Override
  public void changeCursor(Cursor cursor) {
    // A new cursor may order its columns differently, so the indexes are looked up again.
    super.changeCursor(cursor);
    if (cursor != null) {
      idColumn = cursor.getColumnIndex("_id");
      displayNameColumn = cursor.getColumnIndex("_display_name");
      dataColumn = cursor.getColumnIndex("_data");
      durationColumn = cursor.getColumnIndex("duration");
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return inflater.inflate(R.layout.media_info_item, parent, false);
  }

}
