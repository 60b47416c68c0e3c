/*
 * Process-wide singleton holding one SQLiteDatabase taken from DatabaseHelper. open() fetches the
 * writable database once and caches it in mDB. Every data method forwards to mDB when it is open;
 * otherwise it logs and returns a fallback (0 rows, -1 id or a null cursor). Because close() does
 * nothing, the cached handle is reused by all later calls.
 */
package com.baidu.yi.sdk.ubc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.yi.sdk.ubc.util.Logger;

/*
 * Note:
 * 		1) mDB.close() is never called; once opened, mDB stays open
 * 		for the life cycle of the application.
 * 		2) Call open() before delete(), insert(), query(), rawQuery()
 * 		or update().
 */
public class DatabaseOperator extends BaseStorage {
	final static String TAG = DatabaseOperator.class.getSimpleName();
	/**
	 * Assigned once by getInstance and never reset.
	 */
	private static DatabaseOperator instance = null;
	private Context mContext;
	private DatabaseHelper mHelper;
	private SQLiteDatabase mDB;

	private DatabaseOperator(Context context){
		mContext = context;
		mHelper = new DatabaseHelper(this, mContext);
		Logger.d(TAG, " created");
	}

	/**
	 * Synchronized so racing first calls build one instance; a null context before that returns
	 * null, and once it exists the context argument is ignored.
	 */
	public static synchronized DatabaseOperator getInstance(Context context){
		if (instance == null){
			if (context == null){
				Logger.e(TAG, "context is null");
			}else{
				instance = new DatabaseOperator(context);
			}
		}
		return instance;
	}

	// intentionally empty: the database stays open
	@Override
	public void close(){}

	public int delete(String table, String whereClause, String[] whereArgs) {
		int ret = 0;
		// When the database is not open, this returns 0, the same as a delete that matched no
		// rows.
		if (mDB.isOpen()){
			ret = mDB.delete(table, whereClause, whereArgs);
		}else{
			Logger.e(TAG, "Database is not opened");
		}

		return ret;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		long ret = -1;
		if (mDB.isOpen()){
			ret = mDB.insert(table, nullColumnHack, values);
		}else{
			Logger.e(TAG, "Database is not opened");
		}
		return ret;
	}

	public SQLiteDatabase open(){
		if (mDB == null){
			// The first call runs DatabaseHelper.onCreate or onUpgrade as needed; later calls
			// return this same cached handle.
			mDB = mHelper.getWritableDatabase();
		}

		return mDB;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		if (mDB.isOpen()){
			cursor = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		}else{
			Logger.e(TAG, "Database is not opened");
		}

		return cursor;

	}

	public Cursor rawQuery(String sql){
		Cursor ret = null;
		if (mDB.isOpen()){
			// Selection arguments are null, so every value must already be written into sql.
			ret = mDB.rawQuery(sql,  null);
		}else{
			Logger.e(TAG, "Database is not opened");
		}
		return ret;
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int ret = 0;
		if (mDB.isOpen()){
			ret = mDB.update(table, values, whereClause, whereArgs);
		}else{
			Logger.e(TAG, "Database is not opened");
		}

		return ret;
	}
}
