/*
 * Backs a list of ImageItem rows whose thumbnails load asynchronously through VideoThumbnailTask.
 * On a cache miss getView records the id as pending, tags the thumbnail view with it and starts a
 * task, unless the id already failed. The task then calls getDataPath, decodeScaledBitmap,
 * createThumbnailBitmap as a fallback and toLayerDrawable on this adapter. A first row with id -1
 * is shown as a title button and loads no thumbnail. release drops the lists and the cache, and
 * getCount then cannot run, so call it only after the list stops using the adapter.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.fragment.ImageItem;
import com.calvilor.bootanimation.fragment.VideoSourceFragment;
import com.calvilor.bootanimation.persistence.MediaQueryManager;

import java.util.ArrayList;
import java.util.HashSet;

public final class VideoListAdapter2 extends BaseAdapter {

    /**
     * Set to the constructor's arr; getCount, getItem and getView read it directly.
     */
    ArrayList items; // list of video items

    Context context; // context

    LayoutInflater inflater; // layoutInflater

    public String title;

    ThumbnailCache2 thumbnailCache; // cache

    ArrayList failedIds; // failed thumbnails id list

    HashSet pendingIds = null; // thumbnails id list pending for loading

    private MediaQueryManager mediaHelper;

    private VideoThumbnailTask currentTask = null;

    /**
     * Called by ThumbnailClickListener on each thumbnail tap.
     */
    ItemClickCallback clickCallback = null;

    public VideoListAdapter2(Context context, ArrayList arr, String title,
            MediaQueryManager mediaHelper, ItemClickCallback callback) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.title = title;

        items = new ArrayList();
        items = arr;

        thumbnailCache = new ThumbnailCache2(this);
        failedIds = new ArrayList();
        pendingIds = new HashSet();

        this.mediaHelper = mediaHelper;

        clickCallback = callback;
    }

    /**
     * Loads the MediaStore MINI_KIND thumbnail for the id and crops it with ThumbnailUtils to the
     * requested size. When either dimension is not positive, as before the view is laid out, it
     * uses 144x108 dp instead. Returns null if the MediaStore lookup throws.
     */
    final Bitmap createThumbnailBitmap(final long videoId, final int width, final int height) {
        Bitmap originThumbnail = null;
        Bitmap scaledThumbnail = null;
        try {
            originThumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    videoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            Log.e("createThumbnailBitmap", "Thumbnails image file is not avialable, videoId "
                    + videoId);
            return scaledThumbnail;
        }

        if (width <= 0 || height <= 0) {
            // Generate scaled thumbnails data with width:height = 4:3.
            float density = context.getResources().getDisplayMetrics().density;
            scaledThumbnail = ThumbnailUtils.extractThumbnail(originThumbnail,
                    (int) (144 * density), (int) (108 * density));
        } else {
            scaledThumbnail = ThumbnailUtils.extractThumbnail(originThumbnail, width, height);
        }

        return scaledThumbnail;
    }

    @SuppressWarnings("deprecation")
    final String getDataPath(final long videoId) {
        String dataPath = null;

        if (mediaHelper == null) {
            Log.d("ImageLoadAdapter", "mediaContentHelper is null");
        } else {
            Cursor cursor = null;

            try {
                // Get data path for specified video item.
                cursor = mediaHelper.queryImageThumbnails(videoId);
                if (cursor != null && cursor.moveToFirst()) {
                    dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return dataPath;
    }

    /**
     * Returns null when the path is null or either target side is not positive, so a view with
     * zero width sends VideoThumbnailTask to createThumbnailBitmap. Width overflow is checked
     * first: a 4000x3000 file for a 400x300 view gives 4000/400 = 10, and a 300x1200 file gives
     * 1200/300 = 4.
     */
    static Bitmap decodeScaledBitmap(final String dataPath, final int width, final int height) {
        Bitmap scaledThumbnail = null;

        if (dataPath != null && width > 0 && height > 0) {
            try {
                // Read the image bounds first.
                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(dataPath, bounds);
                bounds.inJustDecodeBounds = false;

                final int outHeight = bounds.outHeight;
                final int outWidth = bounds.outWidth;
                int sampleSize = 1;

                // Calculate inSampleSize
                if ((outHeight > height && outWidth > width)
                        || (outHeight <= height && outWidth > width)) {
                    sampleSize = (int) ((float) outWidth / (float) width);
                    sampleSize = sampleSize > 1 ? sampleSize : 1;
                } else if (outHeight > height && outWidth <= width) {
                    sampleSize = (int) ((float) outHeight / (float) height);
                    sampleSize = sampleSize > 1 ? sampleSize : 1;
                }
                // The decoder applies this factor to both axes, so a factor of 4 cuts each side to
                // about a quarter.
                bounds.inSampleSize = sampleSize;

                // Decode image file with the computed inSampleSize.
                scaledThumbnail = BitmapFactory.decodeFile(dataPath, bounds);
            } catch (OutOfMemoryError e) {
                Log.e("ImageLoadAdapter", "Out Of Memory Error");
                e.printStackTrace();
                return scaledThumbnail;
            }
        }

        return scaledThumbnail;
    }

    /**
     * Wraps the bitmap in a one-layer LayerDrawable and caches it under the boxed videoId; getView
     * and ThumbnailClickListener read the cache by ImageItem.id.
     */
    public final LayerDrawable toLayerDrawable(final long videoId, final Bitmap bitmap) {
        final Drawable cache[] = new Drawable[1];
        cache[0] = new BitmapDrawable(bitmap);
        final LayerDrawable layerDrawable = new LayerDrawable(cache);

        if (thumbnailCache != null) {
            synchronized (thumbnailCache) {
                thumbnailCache.put(videoId, layerDrawable);
            }
        }
        return layerDrawable;
    }

    /**
     * Nulls every list and the cache; VideoThumbnailTask.onPostExecute null-checks pendingIds and
     * failedIds for tasks that finish later.
     */
    public final void release() {
        items = null;
        thumbnailCache = null;
        failedIds = null;
        pendingIds = null;
        currentTask = null;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Row ids are positions, not media ids.
        return i;
    }

    @Override
    public final View getView(final int position, final View vi, final ViewGroup parent) {

        // Each call inflates a fresh row and ViewHolder rather than reusing vi.
        View view = inflater.inflate(R.layout.row_multiphoto_item, null);

        ViewHolder holder = new ViewHolder(this);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
        holder.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
        holder.title = (TextView) view.findViewById(R.id.back_txte);
        view.setTag(holder);

        ImageItem imageItem = (ImageItem) getItem(position);
        // A leading item with id -1 is a title entry: its text is shown over a button background
        // and no thumbnail is loaded.
        if (position == 0 && imageItem.id == -1) {
            holder.title.setVisibility(View.VISIBLE);
            holder.thumbnail.setBackgroundResource(R.drawable.blue_btn);
        } else {
            currentTask = holder.task;
            if (currentTask != null && !currentTask.isCancelled()
                    && currentTask.videoId != imageItem.id && !currentTask.cancel()) {
                Log.d("ImageLoadAdapter", "Can not cancel thumbnails task, current video id = "
                        + imageItem.id + ", status = " + currentTask.getStatus());
            }

            // Placeholder shown until the cache or a task supplies the thumbnail.
            holder.thumbnail.setBackgroundResource(R.drawable.video_icon_list_pic);

            LayerDrawable layerDrawable = null;
            if (thumbnailCache != null) {
                synchronized (thumbnailCache) {
                    layerDrawable = (LayerDrawable) thumbnailCache.get(imageItem.id);
                    if (layerDrawable != null) {
                        holder.thumbnail.setBackgroundDrawable(layerDrawable);
                    }
                }
            }

            // Start a new task for rendering its video thumbnails image.
            if (thumbnailCache == null || layerDrawable == null) {
                // Ids that failed once are not retried, and they are also dropped from pendingIds.
                if (!failedIds.contains(imageItem.id)) {
                    pendingIds.add(imageItem.id); // add item.id into list of pending ids
                    // The task's completion step compares this tag with its own id and ignores the
                    // result when they differ.
                    holder.thumbnail.setTag(imageItem.id);

                    VideoThumbnailTask task = new VideoThumbnailTask(this, context, holder.thumbnail,
                            imageItem.id);
                    holder.task = task;
                    view.setTag(holder);

                    // Start executing loading thumbnails for specified video.
                    try {
                        // If execute throws, the holder's task reference is cleared.
                        task.execute(new Void[0]);
                    } catch (Exception e) {
                        holder.task = null;
                        view.setTag(holder);
                    }
                } else {
                    // Remove the failed item from pending list.
                    pendingIds.remove(imageItem.id);
                }

            }
        }

        holder.checkBox.setTag(Integer.valueOf(position));
        holder.thumbnail.setOnClickListener(new ThumbnailClickListener(this, position, holder,
                imageItem));

        ImageView im = holder.thumbnail;

        // The overlay image marks selection while the thumbnail is drawn as the background, so
        // neither overwrites the other.
        if (VideoSourceFragment.isImageSelected(imageItem)) {
            im.setImageResource(R.drawable.pick_image_selected);
        } else {
            im.setImageResource(R.color.transparent);
        }

        return view;
    }

}
