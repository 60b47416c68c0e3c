/*
 * Defines the single SQLite table zip_image, each row of which holds a path and display name plus
 * image path and name, video path and an optional integer duration. A version increase drops the
 * table and recreates it empty.
 */
package com.calvilor.bootanimation.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class ZipDbHelper extends SQLiteOpenHelper
{
	private static final String TAG = "ZipDBHelper";
	/**
	 * Raising this value triggers onUpgrade on existing databases, which deletes all rows.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_NAME = "zip_image";
	
	public ZipDbHelper(final Context context,final String dbName)
	{
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db)
	{
		Log.d(TAG,"state database create.");
		// Five text columns are NOT NULL, so an insert missing any of them fails and
		// SQLiteDatabase.insert returns -1; only _video_duration may be left out.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
				"_id INTEGER PRIMARY KEY,"+
				"_data TEXT NOT NULL," +
				"_display_name TEXT NOT NULL," +
				"_image_data TEXT NOT NULL,"+ 
				"_image_display_name TEXT NOT NULL,"+
				"_video_data TEXT NOT NULL," +
				"_video_duration INTEGER" +
				");");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
		Log.d(TAG,"Upgrading database from version " +
				oldVersion + " to " + newVersion
                + ", which will destroy all old data");
		// IF EXISTS keeps this from failing when the table is absent, and onCreate then rebuilds
		// it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
