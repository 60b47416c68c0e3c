/*
 * Binds a MediaStore image cursor to grid cells, showing each item's name, its selection state and
 * a thumbnail loaded asynchronously by GridThumbnailTask. bindView first serves a thumbnail from
 * the shared LRU cache. On a miss it starts a task unless the id is in failedPositions, and it
 * keeps the id in pendingIds until the task ends. Each cell's view tag holds its running task and
 * its image view's tag holds the bound id, so stale tasks can be cancelled or ignored when cells
 * are recycled.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.provider.MediaStore.Images;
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
import com.calvilor.bootanimation.widget.MediaGridView;

import java.util.ArrayList;
import java.util.HashSet;

public final class MediaGridAdapter2 extends CursorAdapter {

    TaskCallback listener;

    /**
     * Static, so all instances share one cache; each constructor replaces it, and cacheThumbnail
     * can store into it without an adapter reference.
     */
    private static MediaThumbnailCache2 thumbnailCache;

    HashSet pendingIds = null;

    /**
     * GridThumbnailTask adds ids here when decoding fails, and bindView checks the list so those
     * ids are not loaded again.
     */
    ArrayList failedPositions; // failed thumbnails id list

    private HashSet failedIds = null;

    private LayoutInflater inflater;

    /**
     * Selected ids are stored as strings; bindView matches them against the decimal text of each
     * _ID.
     */
    private ArrayList selectedIds = null;

    /**
     * When false, bindView starts no thumbnail tasks, and cells without a cached thumbnail keep
     * the placeholder.
     */
    public Boolean thumbnailsEnabled = true;

    private MediaGridView gridView;

    private int idColumn; // column of ID

    private int nameColumn; // column of Name

    private int dataColumn; // column of DataPath

    private Context context;

    private GridThumbnailTask currentTask = null;

    public MediaGridAdapter2(MediaGridView gridView, Context context, Cursor cursor,
            ArrayList selectedIds) {
        super(context, cursor);
        this.gridView = gridView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.selectedIds = selectedIds;

        pendingIds = new HashSet();
        thumbnailCache = new MediaThumbnailCache2(this);
        failedPositions = new ArrayList();

        if (cursor != null) {
            idColumn = cursor.getColumnIndex(Images.Media._ID);
            nameColumn = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);
            dataColumn = cursor.getColumnIndex(Images.Media.DATA);
        }

        registerDataSetObserver(new AdapterDataObserver(this));
    }

    /**
     * Divides by the overflowing side, checking width first. If the width exceeds the target it
     * uses width; else, if only the height exceeds it, it uses height; otherwise it returns 1. A
     * 1920x1080 image with a 288x216 target gives 1920/288 truncated to 6. A 200x1000 image
     * overflows only in height, giving 1000/216 truncated to 4.
     */
    static int calculateInSampleSize(final int outWidth, final int outHeight, final int width,
            final int height) {
        int sampleSize = 1;

        // Calculate inSampleSize
        if ((outHeight > height && outWidth > width) || (outHeight <= height && outWidth > width)) {
            sampleSize = (int) ((float) outWidth / (float) width);
            sampleSize = sampleSize > 1 ? sampleSize : 1;
        } else if (outHeight > height && outWidth <= width) {
            sampleSize = (int) ((float) outHeight / (float) height);
            sampleSize = sampleSize > 1 ? sampleSize : 1;
        }
        return sampleSize;
    }

    /**
     * Wraps the bitmap in a one-layer LayerDrawable and caches it under id when a cache exists; it
     * returns the drawable either way, so callers can display it without caching.
     */
    public static LayerDrawable cacheThumbnail(final int id, final Bitmap bitmap) {
        final Drawable[] cache = new Drawable[1];
        cache[0] = new BitmapDrawable(bitmap);
        final LayerDrawable layerDrawable = new LayerDrawable(cache);

        if (thumbnailCache != null) {
            synchronized (thumbnailCache) {
                thumbnailCache.put(id, layerDrawable);
            }
        }
        return layerDrawable;
    }

    public final void setChangeListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Get data for single item.
        final int id = cursor.getInt(idColumn);

        // A recycled cell may still carry a task for an earlier id; that task is cancelled because
        // the cell now shows another item.
        currentTask = (GridThumbnailTask) view.getTag();
        if (currentTask != null && !currentTask.isCancelled() && currentTask.position != id) {
            currentTask.cancel();
        }

        TextView items = (TextView) view.findViewById(R.id.grid_videotitle);
        items.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        items.setText(cursor.getString(nameColumn));
        items.setTag(cursor.getString(dataColumn));

        ImageView videoImage = (ImageView) view.findViewById(R.id.grid_videoimage);
        // GridThumbnailTask holds this same monitor while comparing the tag, so retagging and the
        // task's check do not interleave.
        synchronized (videoImage) {
            videoImage.setTag(Integer.valueOf(id));
        }

        ImageView checkBox = (ImageView) view.findViewById(R.id.grid_checkbox);
        if (selectedIds.contains("" + id)) { // check whether this id is selected
            checkBox.setPressed(true);
        } else {
            checkBox.setPressed(false);
        }

        // Resets to the placeholder first, so a recycled cell never shows the previous item's
        // thumbnail while the new one loads.
        videoImage.setBackgroundResource(R.drawable.ic_video_thumbnail_pic);

        LayerDrawable layerDrawable = null;
        if (thumbnailCache != null) {
            synchronized (thumbnailCache) {
                layerDrawable = (LayerDrawable) thumbnailCache.get(id);
                if (layerDrawable != null) {
                    videoImage.setBackgroundDrawable(layerDrawable);
                }
            }
        }
        // if need, generate new task for rendering its thumbnails
        if ((thumbnailCache == null || layerDrawable == null) && thumbnailsEnabled) {
            if (!failedPositions.contains(id)) {
                GridThumbnailTask task = new GridThumbnailTask(MediaGridAdapter2.this, context,
                        videoImage, id);
                view.setTag(task);
                videoImage.setTag(R.id.video_path, (String) items.getTag());
                pendingIds.add(id);
                // If execute throws, the id leaves pendingIds and the cell's task tag is cleared,
                // so a later bind finds no task to cancel.
                try {
                    task.execute(new Void[0]);
                } catch (Exception e) {
                    pendingIds.remove(id);
                    Log.w("MediaGridAdapter", "thumbTask.execute() failed with e = " + e);
                    view.setTag(null);
                }
            }
        }
    }

    @Override
    public final void changeCursor(@SuppressWarnings("hiding") Cursor cursor) {
        super.changeCursor(cursor);
        if (cursor != null) {
            idColumn = cursor.getColumnIndex(Images.Media._ID);
            nameColumn = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);
            dataColumn = cursor.getColumnIndex(Images.Media.DATA);
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.media_gridinfo_item, parent, false); // create new view
    }

}
