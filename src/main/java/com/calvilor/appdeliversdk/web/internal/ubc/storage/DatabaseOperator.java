/*
 * Keeps one process-wide handle to the SQLite database named by BaseStorage.getDatabaseName, whose
 * table mt stores rows of autoincrement _id, metric id m, timestamp t and BLOB payload d. open()
 * gets the writable database once through the nested helper and caches it. delete, insert, query,
 * rawQuery and update all use that cached handle, so open() must run before any of them. Each of
 * them checks isOpen first and, when the handle is not open, logs and returns 0 rows, -1 or a null
 * cursor.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvilor.appdeliversdk.web.internal.util.Logger;

public class DatabaseOperator extends BaseStorage {
    static final String TAG = DatabaseOperator.class.getSimpleName();

    private static DatabaseOperator instance = null;

    private Context mContext;

    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper;

    private DatabaseOperator(Context context) {
        this.mContext = context;
        databaseHelper = new DatabaseHelper(mContext);
        Logger.d(TAG, " created");
    }

    /**
     * Synchronized so that only one instance is created; a null context before creation returns
     * null, and after creation the context argument is ignored.
     */
    public static synchronized DatabaseOperator getInstance(Context context) {
        if (null == instance) {
            if (null == context) {
                Logger.e(TAG, "context is null");
            } else {
                instance = new DatabaseOperator(context);
            }
        }

        return instance;
    }

    public void close() {

    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int ret = 0;
        if (database.isOpen()) {
            ret = database.delete(table, whereClause, whereArgs);
        } else {
            Logger.e(TAG, "Database is not opened");
        }

        return ret;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        long ret = -1;
        if (database.isOpen()) {
            ret = database.insert(table, nullColumnHack, values);
        } else {
            Logger.e(TAG, "Database is not opened");
        }

        return ret;
    }

    /**
     * open
     * 
     * @return the writable database
     */
    public SQLiteDatabase open() {
        // The writable database is requested only while no handle is cached; later calls return
        // the same object.
        if (database == null) {
            database = databaseHelper.getWritableDatabase();
        }

        return database;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        Cursor ret = null;
        if (database.isOpen()) {
            ret = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } else {
            Logger.e(TAG, "Database is not opened");
        }

        return ret;
    }

    public Cursor rawQuery(String sql) {
        Cursor ret = null;
        if (database.isOpen()) {
            // No bind arguments are passed, so any values must already be written into the sql
            // text.
            ret = database.rawQuery(sql, null);
        } else {
            Logger.e(TAG, "Database is not opened");
        }

        return ret;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int ret = 0;
        if (database.isOpen()) {
            ret = database.update(table, values, whereClause, whereArgs);
        } else {
            Logger.e(TAG, "Database is not opened");
        }

        return ret;
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade on
            // existing databases.
            super(context, BaseStorage.getDatabaseName(), null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(TAG, "mt table has been created.");
            // Column order _id, m, t, d is what StorageManager relies on when it reads cursor
            // columns by index, such as the blob at index 3.
            db.execSQL(
                    "CREATE TABLE mt   (                                                      _id INTEGER PRIMARY KEY AUTOINCREMENT,              m INTEGER NOT NULL,                         t INTEGER NOT NULL,       d BLOB                             );                                               ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(TAG, "upgrading database from version " + oldVersion + " to " + newVersion);
            db.execSQL("DROP TABLE IF EXISTS mt");
            Logger.d(TAG, "drop table mt");
            onCreate(db);
        }

    }
}
