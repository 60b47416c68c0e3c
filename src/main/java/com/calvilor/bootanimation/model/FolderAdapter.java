/*
 * Lists media folders, each a MediaSource, with a name, a count line and a lazily loaded
 * thumbnail. getView binds a recycled row, cancels the row's earlier thumbnail load, shows a
 * placeholder, then either uses a drawable from the in-memory LRU cache or starts a
 * FolderThumbnailTask. The task calls back into getImagePath, decodeSampled, createThumbnail and
 * cacheThumbnail. It reports through pendingIds and failedIds, which getView checks so that a
 * folder whose thumbnail failed is not tried again. clearCaches drops this state, after which
 * getView only shows placeholders.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.ImageLoader;
import com.calvilor.bootanimation.downloadlogic.RebootAnimCache;
import com.calvilor.bootanimation.fragment.MediaSource;
import com.calvilor.bootanimation.persistence.MediaQueryManager;

import java.util.ArrayList;
import java.util.HashSet;

public final class FolderAdapter extends BaseAdapter {
    /**
     * Ids whose thumbnail could not be built; getView starts no load for them, and
     * FolderThumbnailTask adds to the list under its lock.
     */
    ArrayList failedIds;
    /**
     * Ids whose thumbnail load has been started and has not yet finished.
     */
    HashSet pendingIds = null;
    Context context;
    ArrayList folders;
    LayoutInflater inflater;
    private ImageLoader defaultIcon;
    /**
     * Holds the task read from the row being bound, only while getView runs.
     */
    private FolderThumbnailTask currentTask;
    private MediaQueryManager mediaHelper;
    private FolderCache memoryCache;

    public FolderAdapter(Context folderActivity, ArrayList folders,
            MediaQueryManager mediaHelper) {
        this.context = folderActivity;
        this.folders = folders;
        this.inflater = LayoutInflater.from(this.context);
        this.mediaHelper = mediaHelper;
        this.memoryCache = new FolderCache(this);
        this.failedIds = new ArrayList();
        this.pendingIds = new HashSet();
        // Built from the list placeholder bitmap and the cache directory reported by
        // RebootAnimCache.
        this.defaultIcon = new ImageLoader(BitmapFactory.decodeResource(
                this.context.getResources(), R.drawable.video_icon_list_pic),
                RebootAnimCache.getInstance(this.context).getCacheDirPath());
    }

    /**
     * After this call getView still binds names and counts, but it no longer reads the cache or
     * starts tasks, and cacheThumbnail returns drawables without storing them.
     */
    public final void clearCaches() {
        this.memoryCache = null;
        this.failedIds = null;
        this.pendingIds = null;
        this.currentTask = null;
    }

    @Override
    public final int getCount() {
        // A null folder list counts as empty.
        return this.folders == null ? 0 : this.folders.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.folders == null ? null
                : (MediaSource) this.folders.get(position);
    }

    @Override
    public final long getItemId(int id) {
        return (long) id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder folderViewHolder;
        View view;
        // A new row stores its views in a FolderViewHolder tag; a recycled row reuses the holder
        // it already carries.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.pick_images_more_folder_item,
                    null);
            folderViewHolder = new FolderViewHolder(this, (byte) 0);
            folderViewHolder.titleView = (TextView) view
                    .findViewById(R.id.filename_textview);
            folderViewHolder.countView = (TextView) view
                    .findViewById(R.id.filecount_textview);
            folderViewHolder.thumbnail = (ImageView) view
                    .findViewById(R.id.filephoto_imgview);
            view.setTag(folderViewHolder);
        } else {
            view = convertView;
            folderViewHolder = (FolderViewHolder) convertView.getTag();
        }
        MediaSource data = (MediaSource) getItem(position);
        folderViewHolder.titleView.setText(data.name);
        // The count line shows the source's type value.
        folderViewHolder.countView.setText(String.valueOf(data.type));
        // The holder's task may belong to the folder this row showed before. It is cancelled only
        // when it is live and loading another id, and a task for the same id is left to finish.
        // When cancel() fails, the only result is a log line.
        this.currentTask = folderViewHolder.task;
        if (!(this.currentTask == null || this.currentTask.isCancelled() || this.currentTask.videoId == data.size || this.currentTask
                .cancel())) {
            Log.d("FolderLIstAdapter", "Can not cancel thumbnails task, current video id = "
                    + data.size
                    + ", status = "
                    + this.currentTask.getStatus());
        }
        // The placeholder is set first, so a cache miss or a failed id never keeps the previous
        // folder's thumbnail.
        folderViewHolder.thumbnail
                .setBackgroundResource(R.drawable.video_icon_list_pic);
        LayerDrawable cacheDrawable = null;
        if (this.memoryCache != null) {
            LayerDrawable cacheDrawable2;
            // The cache is keyed by the source's size value, the same id the task loads. It is
            // locked because tasks fill it through cacheThumbnail.
            synchronized (this.memoryCache) {
                cacheDrawable2 = (LayerDrawable) this.memoryCache.get(data.size);
                if (cacheDrawable2 != null) {
                    folderViewHolder.thumbnail.setBackgroundDrawable(cacheDrawable2);
                }
            }
            cacheDrawable = cacheDrawable2;
        }
        // A load starts only on a cache miss and only while clearCaches has not run.
        if ((this.memoryCache == null || cacheDrawable == null)
                && this.failedIds != null && this.pendingIds != null) {
            if (!this.failedIds.contains(Long.valueOf(data.size))) {
                this.pendingIds.add(Long.valueOf(data.size));
                // The id tag lets FolderThumbnailTask show its result only if this view still
                // shows the same folder.
                folderViewHolder.thumbnail
                        .setTag(Long.valueOf(data.size));
                FolderThumbnailTask task = folderViewHolder.task = new FolderThumbnailTask(this,
                        folderViewHolder.thumbnail, data.size);
                view.setTag(folderViewHolder);
                // If execute throws, the holder forgets the task so the next bind does not try to
                // cancel it; the id stays in pendingIds.
                try {
                    task.execute(new Void[0]);
                } catch (Exception e) {
                    folderViewHolder.task = null;
                    view.setTag(folderViewHolder);
                }
            } else {
                // A known failure keeps the placeholder and is no longer counted as pending.
                this.pendingIds.remove(Long.valueOf(data.size));
            }
        }
        return view;
    }

    /**
     * Wraps the bitmap in a one-layer LayerDrawable, stores it under the id when the memory cache
     * exists, and returns it for immediate display.
     */
    public final LayerDrawable cacheThumbnail(long videoId,
            Bitmap thumbnailImage) {
        Drawable[] bitmapDrawableArray = new Drawable[] { new BitmapDrawable(
                thumbnailImage) };
        LayerDrawable thumbnailDrawable = new LayerDrawable(bitmapDrawableArray);
        if (this.memoryCache != null) {
            synchronized (this.memoryCache) {
                this.memoryCache
                        .put(videoId, thumbnailDrawable);
            }
        }
        return thumbnailDrawable;
    }

    /**
     * Fallback thumbnail taken from MediaStore image thumbnails (kind 1, the mini kind) and cut to
     * the given size; returns null when the lookup throws or extraction runs out of memory.
     */
    final Bitmap createThumbnail(long videoId, int width,
            int height) {
        Bitmap bitmap = null;
        Bitmap originalBitmap;
        try {
            originalBitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    this.context.getContentResolver(), videoId, 1, null);
        } catch (Exception e) {
            Log.e("createThumbnailBitmap",
                    "Thumbnails image file is not avialable, videoId "
                            + videoId);
            return bitmap;
        }
        // Sizes that are not positive fall back to 144 by 108 density-independent pixels; at
        // density 2.0 that is 288 by 216.
        if (width <= 0 || height <= 0) {
            float ratio = this.context.getResources().getDisplayMetrics().density;
            width = (int) (144.0f * ratio);
            height = (int) (ratio * 108.0f);
        }
        try {
            // extractThumbnail scales and centre-crops to exactly width by height.
            bitmap = ThumbnailUtils.extractThumbnail(originalBitmap, width,
                    height);
        } catch (OutOfMemoryError e3) {
            e3.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes a file at reduced size: a bounds-only pass reads its dimensions, then a second pass
     * decodes with a whole-number sample size. A null path, a failed decode or an out-of-memory
     * error gives null.
     */
    static Bitmap decodeSampled(String imagePath,
            int width, int height) {
        if (imagePath != null) {
            try {
                BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                imageOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, imageOptions);
                imageOptions.inJustDecodeBounds = false;
                int imageSampleSize = 1;
                int actualImageWidth = imageOptions.outWidth;
                int actualImageHeight = imageOptions.outHeight;
                // Width decides whenever it exceeds the target, and height only when it alone
                // does. Example: 1000 by 800 into a 100 by 100 target gives 1000/100 = 10, and 200
                // by 900 into 288 by 216 gives 900/216, truncated to 4.
                if ((actualImageHeight > height && actualImageWidth > width)
                        || (actualImageHeight <= height && actualImageWidth > width)) {
                    imageSampleSize = (int) (((float) actualImageWidth) / ((float) width));
                } else if (actualImageHeight > height
                        && actualImageWidth <= width) {
                    imageSampleSize = (int) (((float) actualImageHeight) / ((float) height));
                }
                // An image that already fits the target keeps 1, so it is decoded at full size.
                if (imageSampleSize <= 1) {
                    imageSampleSize = 1;
                }
                imageOptions.inSampleSize = imageSampleSize;
                return BitmapFactory.decodeFile(imagePath, imageOptions);
            } catch (OutOfMemoryError e) {
                Log.e("FolderLIstAdapter", "Out Of Memory Error");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the _data column of the first row that queryImageThumbnails returns for the id. Gives
     * null when the helper is missing or no row matches, and closes the cursor in every case.
     */
    final String getImagePath(long videoId) {
        String imagePath = null;
        if (this.mediaHelper == null) {
            Log.d("FolderLIstAdapter", "mediaContentHelper is null");
        } else {
            Cursor cursor = null;
            try {
                cursor = this.mediaHelper.queryImageThumbnails(videoId);
                if (cursor != null && cursor.moveToFirst()) {
                    imagePath = cursor.getString(cursor
                            .getColumnIndex("_data"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return imagePath;
    }
}
