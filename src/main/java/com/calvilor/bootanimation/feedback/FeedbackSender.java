/*
 * Keeps pending FeedbackInfo records in one SQLite table behind a helper that opens the database
 * on its first use. save inserts a record and writes the new row id back into the object; that id
 * is the key that find, delete and update take. list and find turn rows back into objects through
 * read. close releases the helper's connection.
 */
package com.calvilor.bootanimation.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The store of feedback that is not sent yet (database feedback.db, table feedback).
 * GameCenterService sends every row, deletes it once the server took it, and counts the failures
 * in retrytime.
 */
public class FeedbackSender {
    private static final String DB_NAME = "feedback.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "feedback";

    private final SQLiteOpenHelper helper;

    public FeedbackSender(Context context) {
        // The application context keeps the helper from holding an activity alive.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "type INTEGER, content TEXT, contact TEXT, retrytime INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the feedback with no failed attempts yet.
     */
    public void save(FeedbackInfo info) {
        ContentValues values = new ContentValues();
        values.put("type", info.getType());
        values.put("content", info.getContent());
        values.put("contact", info.getContact());
        values.put("retrytime", 0);
        // insert returns the new row id as a long, or -1 on failure, so a failed save leaves id at
        // -1.
        info.id = (int) helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The rows that match the selection, oldest first; an empty selection lists them all.
     */
    public ArrayList<FeedbackInfo> list(String selection) {
        ArrayList<FeedbackInfo> result = new ArrayList<FeedbackInfo>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null,
                TextUtils.isEmpty(selection) ? null : selection, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                result.add(read(c));
            }
        } finally {
            // Closing in finally frees the cursor even when read throws.
            c.close();
        }
        return result;
    }

    /**
     * Returns null if no row has this id.
     */
    public FeedbackInfo find(int id) {
        Cursor c = helper.getReadableDatabase().query(TABLE, null, "id=?",
                new String[] { String.valueOf(id) }, null, null, null);
        try {
            // id is the primary key, so at most one row matches.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public void delete(int id) {
        helper.getWritableDatabase().delete(TABLE, "id=?", new String[] { String.valueOf(id) });
    }

    public void update(int id, String column, String value) {
        ContentValues values = new ContentValues();
        // The value is always put as text; for retrytime, SQLite's INTEGER affinity stores "3" as
        // the number 3.
        values.put(column, value);
        helper.getWritableDatabase().update(TABLE, values, "id=?",
                new String[] { String.valueOf(id) });
    }

    public void close() {
        helper.close();
    }

    private static FeedbackInfo read(Cursor c) {
        FeedbackInfo info = new FeedbackInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, rather
        // than reading a wrong index.
        info.id = c.getInt(c.getColumnIndexOrThrow("id"));
        info.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        info.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        info.setContact(c.getString(c.getColumnIndexOrThrow("contact")));
        info.setRetryTime(c.getInt(c.getColumnIndexOrThrow("retrytime")));
        return info;
    }
}
