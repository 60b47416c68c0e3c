/*
 * Opens the downloadapp.db SQLite file at schema version 5 for AppDownloadDbHelper, using the
 * context held by that helper. onCreate builds the downloadapp table. onUpgrade does nothing, so a
 * file from an older version keeps its old table.
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadDbOpenHelper extends SQLiteOpenHelper {

    final AppDownloadDbHelper manager;

    DownloadDbOpenHelper(AppDownloadDbHelper manager) {
        super(manager.context, "downloadapp.db", null, 5);
        this.manager = manager;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // _id is the integer primary key and so an alias for the rowid, which is the value insert
        // returns. request_url is not unique, so a delete or update by URL affects every matching
        // row.
        String sql = "CREATE TABLE IF NOT EXISTS downloadapp (_id INTEGER,request_url TEXT,appname TEXT,appsize TEXT,package TEXT,filename TEXT,appicon TEXT,progress TEXT,state INTEGER,operation INTEGER, type INTEGER, PRIMARY KEY (_id));";
        try {
            db.execSQL(sql);
        } catch(SQLException e) {
            // A failure is only printed, and the table is then missing.
            e.printStackTrace();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
