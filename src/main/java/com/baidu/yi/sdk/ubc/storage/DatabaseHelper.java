/*
 * Creates the SQLite file "u.db" with one table, "mt", holding an autoincrement _id, integer
 * columns m and t, and blob d. A version change drops that table and rebuilds it empty.
 */
package com.baidu.yi.sdk.ubc.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.yi.sdk.ubc.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * StorageManager spells "mt" as a literal, so renaming the table here means changing those
	 * queries too.
	 */
	static final String TABLE_NAME = "mt";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	static final int DB_VERSION = 1;
	static final String DB_NAME = "u.db";
	private static final String TABLE_CREATE =
			"CREATE TABLE " + TABLE_NAME + "   ("+
					"                                                      _id INTEGER PRIMARY KEY AUTOINCREMENT,              "+
					"m INTEGER NOT NULL,                         t INTEGER NOT NULL,       d BLOB                             );                                               ";

	final DatabaseOperator databaseOperator;

	public DatabaseHelper(DatabaseOperator op, Context context){
		super(context, DB_NAME, null, DB_VERSION);
		databaseOperator = op;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d(DatabaseOperator.TAG, TABLE_NAME+" table has been created.");
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d(DatabaseOperator.TAG, "upgrading database from version "+
				oldVersion+" to "+newVersion);
		// Every stored row is lost; onCreate then recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		Logger.d(DatabaseOperator.TAG, "drop table " + TABLE_NAME);
		onCreate(db);
	}
}
