/*
 * Provides a lazily created, process-wide singleton that runs content resolver queries over system
 * media videos, video and image thumbnails, image folders, and the rows behind
 * AppPaths.ZIP_IMAGE_URI. Each method returns the resolver's cursor directly, which may be null,
 * and the caller must close it. Column sets and URIs all come from AppPaths, so these selections
 * must name columns that those URIs expose.
 */
package com.calvilor.bootanimation.persistence;

import android.content.Context;
import android.database.Cursor;

import com.calvilor.bootanimation.util.AppPaths;

import java.util.Observable;

public final class MediaQueryManager extends Observable{
	private Context context;
	private static MediaQueryManager instance = null;
	
	private MediaQueryManager(final Context context) {
		// Only the application context is kept, so the singleton does not hold on to the activity
		// or service that first asked for it.
		this.context = context.getApplicationContext();
	}

    /**
     * Synchronized so that two threads cannot both see null and build separate instances; later
     * calls ignore their context argument.
     */
    public static synchronized MediaQueryManager getInstance(final Context context) {
        if (instance == null)
        {
        	instance = new MediaQueryManager(context);
        }
        return instance;
    }
    
    public final Cursor queryVideos(){
    	// The % wildcards let each pattern match the extension anywhere in _data, and SQLite LIKE
    	// ignores ASCII case, so /sdcard/a.MP4 matches too.
    	String filterFormat = "%.mp4%";
    	String filterFormat1 = "%.3gp%";
    	String[] args = {filterFormat,filterFormat1};
		return context.getContentResolver().query(
				AppPaths.VIDEO_URI, AppPaths.VIDEO_PROJECTION,
				"_data like ? OR _data like ? ",
				args, "date_added  desc");
    }
    
    public final Cursor queryVideoThumbnails(final int nMediaId)
	{
		// The id is bound as a string placeholder, so it matches rows whose video_id equals that
		// number.
		String[] whereArgs = {String.valueOf(nMediaId)};
		return context.getContentResolver().query(
				AppPaths.VIDEO_THUMBNAIL_URI, AppPaths.VIDEO_THUMB_PROJECTION,
				"video_id=?",whereArgs, "video_id asc");
	}
    
    public final Cursor queryImageThumbnails(final long nMediaId) 
    {
        String[] whereArgs = {String.valueOf(nMediaId)};
        return context.getContentResolver().query(
        		AppPaths.IMAGE_THUMBNAIL_URI, AppPaths.IMAGE_THUMB_PROJECTION,
                "image_id=?", whereArgs,
                "image_id asc");
    }
    
    /**
     * The argument is compared with bucket_display_name, so the caller passes a folder's display
     * name; the newest photos come first.
     */
    public final Cursor queryImagesInBucket(final String nBucketId)
    {
        String[] whereArgs = {nBucketId};
        return context.getContentResolver().query(
        		AppPaths.IMAGE_EXTERNAL_URI,
				AppPaths.ID_DATA_PROJECTION, "bucket_display_name=?",
                whereArgs, "datetaken DESC");
    }

    public final Cursor queryImages()
    {
        // With no selection, every row is returned, ordered by display name.
        return context.getContentResolver().query(
        		AppPaths.ZIP_IMAGE_URI,
					AppPaths.MEDIA_PROJECTION, null,
                null, "_display_name asc");
    }
    
    public final Cursor queryImageById(final int Id)
    {
    	String[] argsId = {String.valueOf(Id)};
        return context.getContentResolver().query(
        		AppPaths.ZIP_IMAGE_URI,
					AppPaths.MEDIA_PROJECTION,"_id=?",
                argsId, "_display_name asc");
    }
    
    // 通过在selection中闭合括号来按相册名分组
    public final Cursor queryBucketSummaries()
    {
    	// The resolver places the selection inside parentheses, so the clause becomes (0==0) group
    	// by bucket_display_name --(). The -- comments out the trailing parenthesis, which yields
    	// one row per folder.
    	return context.getContentResolver().query(
    			AppPaths.IMAGE_EXTERNAL_URI, AppPaths.BUCKET_PROJECTION, " 0==0) group by " +
    			"bucket_display_name --(", null, "datetaken DESC");
    }
}
