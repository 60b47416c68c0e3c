/*
 * Shows media rows from a cursor with _id, _display_name and _data columns as a grid of names and
 * thumbnails. bindView uses the row tag to cancel an outdated PhotoThumbnailTask. It then shows a
 * drawable from a static LRU cache when one is there, and otherwise starts a new task and passes
 * it the file path through a view tag. cacheThumbnail fills the shared cache, and a registered
 * GridObserver passes data changes on to changeListener.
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

import java.util.ArrayList;
import java.util.HashSet;

public final class MediaGridAdapter extends CursorAdapter {
    /**
     * Static, so all instances share it, and each new adapter's constructor replaces it.
     */
    private static GridCache memoryCache;
    /**
     * Ids for which bindView starts no thumbnail load.
     */
    ArrayList excludedIds;
    /**
     * Gates GridObserver's call to changeListener; the constructor sets it to true.
     */
    boolean autoRefresh;
    TaskCallback changeListener;
    /**
     * Column indexes read from the current cursor; they stay 0 when the constructor gets no
     * cursor, until changeCursor supplies one.
     */
    private int idColumn;
    private int nameColumn;
    private int dataColumn;
    private Context context;
    private LayoutInflater inflater;
    private PhotoThumbnailTask currentTask;
    HashSet pendingIds = null;
    private HashSet failedIds = null;

    public MediaGridAdapter(Context videoRingtoneList, Cursor cursor) {
        super(videoRingtoneList, cursor);
        this.inflater = (LayoutInflater) videoRingtoneList
                .getSystemService("layout_inflater");
        this.context = videoRingtoneList;
        this.pendingIds = new HashSet();
        memoryCache = new GridCache(this);
        this.excludedIds = new ArrayList();
        this.autoRefresh = true;
        if (cursor != null) {
            this.idColumn = cursor.getColumnIndex("_id");
            this.nameColumn = cursor.getColumnIndex("_display_name");
            this.dataColumn = cursor.getColumnIndex("_data");
        }
        // From here on, every data change reaches GridObserver.
        registerDataSetObserver(new GridObserver(this, (byte) 0));
    }

    // Sample size that brings the image down towards the requested bounds
    static int calculateInSampleSize(int width, int height, int reqWidth,
            int reqHeight) {
        int sampleSize = 1;
        // Width decides whenever it is over the limit. Example: 1920 by 1080 into 288 by 216 gives
        // 1920/288 = 6.67, truncated to 6; a ratio below 2 keeps 1.
        if ((height > reqHeight && width > reqWidth)
                || (height <= reqHeight && width > reqWidth)) {
            int ratio = (int) (((float) width) / reqWidth);
            if (ratio > 1) {
                sampleSize = ratio;
            }
        } else if (height > reqHeight && width <= reqWidth) {
            int ratio = (int) (((float) height) / reqHeight);
            if (ratio > 1) {
                sampleSize = ratio;
            }
        }
        return sampleSize;
    }

    /**
     * The drawable is returned even when no cache exists, so the caller can still show it.
     */
    public static LayerDrawable cacheThumbnail(int thumbnailId,
            Bitmap thumbnailImage) {
        Drawable[] drawableWrapper = new Drawable[] { new BitmapDrawable(
                thumbnailImage) };
        LayerDrawable thumbnailDrawable = new LayerDrawable(drawableWrapper);
        if (memoryCache != null) {
            synchronized (memoryCache) {
                memoryCache.put(thumbnailId, thumbnailDrawable);
            }
        }
        return thumbnailDrawable;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        int thumbnailId = cursor.getInt(this.idColumn);
        // The row's plain tag holds the task last started for it, or null.
        this.currentTask = (PhotoThumbnailTask) view.getTag();
        // Only a live task for another id is cancelled; a task for the same id keeps running, and
        // a failed cancel is just logged.
        if (!(this.currentTask == null || this.currentTask.isCancelled() || this.currentTask.videoId == thumbnailId || this.currentTask
                .cancel())) {
            Log.d("MediaGridAdapter", "Can not cancel thumbnails task, current video id = "
                    + thumbnailId
                    + ", status = "
                    + this.currentTask.getStatus());
        }
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        String filename = cursor.getString(this.nameColumn);
        textView.setText(filename);
        String filepath = cursor.getString(this.dataColumn);
        // The text view's tag carries the file path, which is copied below onto the image view for
        // the task.
        textView.setTag(filepath);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // The Integer tag records which id this image view now shows.
        synchronized (imageView) {
            imageView.setTag(Integer.valueOf(thumbnailId));
        }
        // The placeholder is set first, so a cache miss never shows the previous row's thumbnail.
        imageView.setBackgroundResource(R.drawable.ic_video_thumbnail_pic);
        LayerDrawable cacheDrawable = null;
        if (memoryCache != null) {
            synchronized (memoryCache) {
                cacheDrawable = (LayerDrawable) memoryCache.get(thumbnailId);
                if (cacheDrawable != null) {
                    imageView.setBackgroundDrawable(cacheDrawable);
                }
            }
        }
        // On a cache miss for an id that is not excluded, a new task starts, and the row tag keeps
        // it so the next bind can cancel it.
        if ((memoryCache == null || cacheDrawable == null)
                && !this.excludedIds.contains(thumbnailId)) {
            PhotoThumbnailTask task = new PhotoThumbnailTask(
                    this, context, imageView, thumbnailId);
            view.setTag(task);
            // The path goes in a keyed tag, leaving the plain tag for the id.
            imageView.setTag(R.id.video_path, (String) textView.getTag());
            this.pendingIds.add(thumbnailId);
            // If execute throws, the pending mark and the row tag are undone, so no later bind
            // tries to cancel a task that never started.
            try {
                task.execute(new Void[0]);
            } catch (Exception e) {
                this.pendingIds.remove(thumbnailId);
                Log.w("MediaGridAdapter", "thumbTask.execute() failed with e = "
                        + e);
                view.setTag(null);
            }
        }
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        if (cursor != null) {
            this.idColumn = cursor.getColumnIndex("_id");
            this.nameColumn = cursor.getColumnIndex("_display_name");
            this.dataColumn = cursor.getColumnIndex("_data");
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            // Any exception from binding is logged, and a fresh unbound row is returned in its place.
            view = super.getView(position, convertView, parent);
        } catch (Exception e) {
            Log.e("MediaGridAdapter", "getView error", e);
            view = newView(this.context, getCursor(), parent);
        }
        return view;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The cell is inflated against the parent without being attached; CursorAdapter binds it
        // afterwards.
        return this.inflater.inflate(R.layout.image_filter_adapter, parent,
                false);
    }
}
