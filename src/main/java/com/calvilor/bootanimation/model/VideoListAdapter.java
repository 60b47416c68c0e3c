/*
 * Binds rows of a local animation cursor to list items. Each row shows the display name without a
 * .zip suffix, and an in-use marker when the row's _data path equals
 * BootAnimUtils.getCurrentAnimation. It also shows a duration from _video_duration formatted as
 * h:mm:ss, m:ss or 00:ss, and a thumbnail. Thumbnails are read from a static ThumbnailCache keyed
 * by video id; on a miss a ThumbnailTask is started and kept in the row view's tag so a later bind
 * of that recycled view can cancel it. Ids in skippedIds get no new task, and pendingIds collects
 * ids whose task was started.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.TaskCallback;
import com.calvilor.bootanimation.persistence.MediaQueryManager;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class VideoListAdapter extends CursorAdapter {
  
  private ThumbnailTask currentTask;
  
  /**
   * Static and package-visible; each constructor replaces it, and cacheDrawable writes into it
   * only while it is non-null.
   */
  static ThumbnailCache thumbnailCache;
  private Context context = null;
  private LayoutInflater inflater;
  HashSet pendingIds = null;
  ArrayList skippedIds;
  /**
   * Cursor column indexes, -1 where a column is absent; read again in changeCursor.
   */
  private int idColumn, displayNameColumn, dataColumn, durationColumn,
      videoDataColumn;
  TaskCallback listener;
  private MediaQueryManager mediaHelper;

  public void setListener(TaskCallback listener) {
    this.listener = listener;
  }

  /**
   * Stores the bitmap as a one-layer LayerDrawable under videoId, synchronized on the cache like
   * the lookup in bindView; returns the drawable even without a cache.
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
    // The test reduces to width > scaledWidth. Example against 216x162: 800x1600 uses the width,
    // 800/216 = 3.7, so 3; 200x600 uses the height, 600/162 = 3.7, so 3; 100x100 keeps 1.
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

  public VideoListAdapter(Context context, Cursor cursor) {
    super(context, cursor);
    this.context = context;
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    pendingIds = new HashSet();
    mediaHelper = MediaQueryManager.getInstance(context);
    thumbnailCache = new ThumbnailCache(this);
    skippedIds = new ArrayList();

    if (cursor != null) {
      idColumn = cursor.getColumnIndex("_id");
      displayNameColumn = cursor.getColumnIndex("_display_name");
      dataColumn = cursor.getColumnIndex("_data");
      durationColumn = cursor.getColumnIndex("_video_duration");
      videoDataColumn = cursor.getColumnIndex("_video_data");
    }

    registerDataSetObserver(new CacheInvalidationObserver(this, (byte) 0));
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    int videoId = cursor.getInt(idColumn);

    // The tag of a recycled row may hold a task for another video; such a live task is cancelled,
    // and the result of cancel is ignored.
    currentTask = (ThumbnailTask) view.getTag();
    if (currentTask != null) {
      if (!currentTask.isCancelled() && currentTask.videoId != videoId) {
        currentTask.cancel();
      }
    }
    TextView mainTextView = (TextView) view.findViewById(R.id.text1);
    if (mainTextView != null) {
      String displayName = cursor.getString(displayNameColumn);
      // Only a lowercase .zip suffix is stripped: boot.zip shows as boot, and other names are
      // shown unchanged.
      if (displayName != null && displayName.endsWith(".zip")) {
        String displayName_noext = displayName.substring(0,
            displayName.lastIndexOf("."));
        mainTextView.setText(displayName_noext);
      } else {
        mainTextView.setText(displayName);
      }
      final String filePath = cursor.getString(dataColumn);
      // The plain tag holds the _data path, and the video_zip_path tag holds the _video_data path.
      mainTextView.setTag(filePath);
      final String zipPath = cursor.getString(videoDataColumn);
      mainTextView.setTag(R.id.video_zip_path, zipPath);

      TextView inUseView = (TextView) view.findViewById(R.id.local_anim_inUse);
      String currentAnimPath = BootAnimUtils.getCurrentAnimation(this.context);
      // The in-use marker shows only when this row's path equals the current animation path, which
      // is fetched for every bound row.
      if (filePath.equals(currentAnimPath) == true) {
        inUseView.setVisibility(View.VISIBLE);

      } else {
        inUseView.setVisibility(View.GONE);
      }

      TextView subTextView = (TextView) view.findViewById(R.id.text2);
      long duration = cursor.getLong(durationColumn);
      // Milliseconds, with anything under a second raised to one: 400 ms shows 00:01, and 754000
      // ms gives 754 s, shown as 12:34.
      if (duration > 0L && duration < 1000L) {
        duration = 1000L;
      }
      duration /= 1000L;
      if (this.context == null)
        String.format("%2d", new Object[] { Integer.valueOf(0),
            this.context.getString(R.string.second) }).toString();
      else {
        long second = duration % 60L;
        long min = duration / 60L % 60L;
        long hour = duration / 3600L;

        if (hour > 0L)
          subTextView.setText(String.format("%d:%02d:%02d",
              new Object[] { Long.valueOf(hour), Long.valueOf(min),
                  Long.valueOf(second) }).toString());
        else if (min > 0L)
          subTextView.setText(String.format("%d:%02d", new Object[] { Long.valueOf(min),
              Long.valueOf(second) }).toString());
        else
          subTextView.setText(String.format("00:%02d", new Object[] { Long.valueOf(second) })
              .toString());
      }

      ImageView thumbnailView = (ImageView) view.findViewById(R.id.image1);
      // The id tag marks which video this recycled view now shows; it is set while holding the
      // view's lock.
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
      // On a miss a task is started unless the id is in skippedIds, in which case the id is
      // dropped from pendingIds.
      if (thumbnailCache == null || cachedThumb == null) {
        if (!skippedIds.contains(videoId)) {
          pendingIds.add(videoId);
          ThumbnailTask task = new ThumbnailTask(this, context, thumbnailView,
              mediaHelper, videoId);
          thumbnailView.setTag(R.id.video_path,
              (String) mainTextView.getTag());
          // Stored in the row's tag so the next bindView on this view can cancel it; cleared if
          // execute throws.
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
    super.changeCursor(cursor);
    // The new cursor's column order may differ, so every index is looked up again.
    if (cursor != null) {
      idColumn = cursor.getColumnIndex("_id");
      displayNameColumn = cursor.getColumnIndex("_display_name");
      dataColumn = cursor.getColumnIndex("_data");
      durationColumn = cursor.getColumnIndex("_video_duration");
      videoDataColumn = cursor.getColumnIndex("_video_data");
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return inflater.inflate(R.layout.animate_info_item, parent, false);
  }

}
