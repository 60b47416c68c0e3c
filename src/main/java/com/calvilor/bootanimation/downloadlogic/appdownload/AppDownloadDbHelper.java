/*
 * Stores app download records as rows of the downloadapp table in an SQLite database opened
 * through DownloadDbOpenHelper. getInstance lazily creates one shared instance, and its
 * constructor opens a writable database that insertItem, deleteByUrl and updateItem all reuse.
 * Each write first logs through DownloadLog, then runs while holding the lock of the shared
 * instance. Delete and update find rows by their request_url column.
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AppDownloadDbHelper {
    Context context;
    private SQLiteDatabase database;

    private static AppDownloadDbHelper instance;

    private AppDownloadDbHelper(Context context) {
        // Must be assigned before the open helper is built, because DownloadDbOpenHelper reads
        // this field in its constructor.
        this.context = context;
        database = new DownloadDbOpenHelper(this).getWritableDatabase();
    }


    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static synchronized AppDownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDownloadDbHelper.class) {
                if (instance == null) {
                    instance = new AppDownloadDbHelper(context);
                }
            }
        }

        return instance;
    }

    public final long insertItem(AppDownloadItem item) {
        DownloadLog.log("AppDownloadDBHelper,insert", "item," + item.getDisplayName());
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("request_url", item.getUrl());
            values.put("appname", item.getDisplayName());
            values.put("appsize", item.getSize());
            values.put("package", item.getPackageName());
            values.put("filename", item.getFileName());
            values.put("appicon", item.getIconUrl());
            values.put("progress", item.getProgress());
            values.put("state", item.getStatus());
            values.put("operation", item.getPhase());
            values.put("type", item.getStage());

            // Returns the new row id, which is also _id, or -1 if the insert fails.
            return database.insert("downloadapp", null, values);
        }
    }

    public final void deleteByUrl(String url) {
        DownloadLog.log("AppDownloadDBHelper,deleteByUrl", url);
        synchronized (instance) {
            // Removes every row with this URL; if none match, nothing changes.
            database.delete("downloadapp", "request_url=?", new String[] {
                    url
            });
        }
    }

    /**
     * Writes the same columns as insertItem except type, so the stored stage keeps its inserted
     * value. Returns the number of rows changed, which is 0 when no row has the item's URL.
     */
    public final long updateItem(AppDownloadItem item) {
        DownloadLog.log("AppDownloadDBHelper,update", "item," + item.getDisplayName());
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("request_url", item.getUrl());
            values.put("appname", item.getDisplayName());
            values.put("appsize", item.getSize());
            values.put("package", item.getPackageName());
            values.put("filename", item.getFileName());
            values.put("appicon", item.getIconUrl());
            values.put("progress", item.getProgress());
            values.put("state", item.getStatus());
            values.put("operation", item.getPhase());

            return database.update("downloadapp", values, "request_url=?", new String[] {
                    item.getUrl()
            });
        }
    }
}
