/*
 * Central constants for the app: storage directories and files built on
 * MainApplication.getStorageDir(), .nomedia marker paths inside them, content URIs, and column
 * projections for content-resolver queries. Every string path is concatenated once, when the class
 * is initialized, so each one reflects the storage directory returned at that moment and later
 * changes to it are not seen. Directory constants end with a slash so a file name can be appended
 * directly. FOLDER1_DIR and FOLDER2_DIR do not, which is why their markers add "/.nomedia".
 */
package com.calvilor.bootanimation.util;

import android.net.Uri;
import android.provider.MediaStore;

import com.calvilor.bootanimation.MainApplication;

public final class AppPaths {
    /**
     * Fixed at class initialization from BootAnimationManager, so a different value returned by
     * that method later is not picked up.
     */
    public static final String IMAGE_SUFFIX = BootAnimationManager.getImageSuffix();

    /**
     * Each directory path below is the storage root plus a subfolder and a trailing slash; a root
     * of /x gives /x/video_cutter/.
     */
    public static final String VIDEO_CUTTER_DIR = MainApplication.getStorageDir() + "/video_cutter/";
    public static final String ZIP_DIR = MainApplication.getStorageDir() + "/animation_zip/";
    public static final String EXPORT_IMAGE_DIR =  MainApplication.getStorageDir() + "/export_image/";//导出开机动画图片存放目录。
    public static final String EXTRACT_IMAGE_DIR = MainApplication.getStorageDir() + "/extract_image/"; //应用内部使用，生成的缩略图使用
    public static final String ANIMATION_IMAGE_DIR = MainApplication.getStorageDir() + "/animation_image/";//开机动画所选取的图片，应用内部使用
    public static final String BOOTANIMATION_DIR = MainApplication.getStorageDir() + "/bootanimation/"; //存放解压出来的开机动画图片文件
    public static final String VIDEO_RECORD_DIR = MainApplication.getStorageDir() + "/video_record/" ;
    public static final String ONLINE_RES_DIR = MainApplication.getStorageDir() + "/online_res/";
    public static final String TEMP_CACHE_DIR = MainApplication.getStorageDir() + "/temp_cache/";//用来存放动画图片的缓存
    /**
     * A subfolder of TEMP_CACHE_DIR. DESC_FILE_PATH names the desc.txt inside it, which is a
     * different file from BOOTANIM_DESC under BOOTANIMATION_DIR.
     */
    public static final String TEMP_BOOTANIM_DIR = MainApplication.getStorageDir() + "/temp_cache/bootanimation/";//测试动画所用到的临时目录
    public static final String DESC_FILE_PATH = MainApplication.getStorageDir() + "/temp_cache/bootanimation/desc.txt";
    public static final String APPICON_DIR = ONLINE_RES_DIR + "appicon/";

    /**
     * No trailing slash here, unlike the directories above, so anything appended needs its own
     * leading separator.
     */
    public static final String FOLDER1_DIR = BOOTANIMATION_DIR + "folder1";
    public static final String FOLDER2_DIR = BOOTANIMATION_DIR + "folder2";

    /**
     * One path named .nomedia per directory; Android's media scanner skips a directory that holds
     * such a file.
     */
    public static final String VIDEO_NOMEDIA = VIDEO_CUTTER_DIR + ".nomedia";
    public static final String ZIP_NOMEDIA = ZIP_DIR + ".nomedia";
    public static final String EXPORT_NOMEDIA = EXPORT_IMAGE_DIR + ".nomedia";
    public static final String EXTRACT_NOMEDIA = EXTRACT_IMAGE_DIR + ".nomedia";
    public static final String ANIMATION_NOMEDIA = ANIMATION_IMAGE_DIR + ".nomedia";
    public static final String BOOTANIM_NOMEDIA = BOOTANIMATION_DIR + ".nomedia";
    public static final String FOLDER1_NOMEDIA = FOLDER1_DIR + "/.nomedia";
    public static final String FOLDER2_NOMEDIA = FOLDER2_DIR + "/.nomedia";
    public static final String BOOTANIM_DESC = BOOTANIMATION_DIR + "desc.txt";
    public static final String NEW_ZIP_PATH = ZIP_DIR + "bootanimation_new.zip";

    /**
     * Literal column names, not MediaStore constants; a query using this array gets these four
     * columns in this order.
     */
    public static final String[] EXTRACT_IMAGE_PROJECTION = {
            "_id",
            "_data",
            "_display_name",
            "_animate_flag"
    };

    /**
     * 返回视频/图片的缩略图绝对路径，以及视频的时长字段
     */
    public static final String[] MEDIA_PROJECTION = {
            "_id",
            "_data",
            "_display_name",
            "_image_data",
            "_image_display_name",
            "_video_duration",
            "_video_data"
    };

    public static final Uri EXTRACT_IMAGE_URI = Uri.parse("content://ddbootanimate/extract_image");
    public static final Uri ZIP_IMAGE_URI = Uri.parse("content://ddbootanimatezip/zip_image");
    /**
     * VIDEO_URI further down holds this same MediaStore constant, so the two are interchangeable.
     */
    public static final Uri VIDEO_EXTERNAL_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri IMAGE_EXTERNAL_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /** 查询视频时所用的列 */
    public static String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED
    };
    /**
     * Like the other non-final arrays here, this is one shared public array, so a caller that
     * changes an element changes it for every later query.
     */
    public static String[] RESOLUTION_PROJECTION = {
            "_id",
            "resolution"
    };
    /**
     * Same columns as VIDEO_PROJECTION plus the bucket (folder) display name.
     */
    public static String[] VIDEO_DETAIL_PROJECTION = {
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };

    public static String[] VIDEO_THUMB_PROJECTION = {
            MediaStore.Video.Thumbnails._ID,
            MediaStore.Video.Thumbnails.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID
    };
    public static String[] IMAGE_THUMB_PROJECTION = {
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.DATA,
            MediaStore.Images.Thumbnails.IMAGE_ID
    };
    /**
     * The last entry is an SQL expression rather than a column name, so the cursor carries a
     * computed count alongside the listed columns.
     */
    public static String[] BUCKET_PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            "count(_id)"
    };
    public static String[] ID_DATA_PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA
    };
    /**
     * A single shared Object exposed as a monitor; code that synchronizes on it excludes every
     * other holder of the same lock across the app.
     */
    public static final Object LOCK = new Object();
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_THUMBNAIL_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    public static final Uri IMAGE_THUMBNAIL_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
}
