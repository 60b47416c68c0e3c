/*
 * Starts APK downloads through the system DownloadManager and records each one in the SQLite table
 * download_table, linking the download id to the package, version, placement data and file path.
 * AppStateManager looks up a package's download id here and then reads its status from
 * DownloadManager. Removing by id deletes only table rows, while removing by package also cancels
 * the download and deletes its file. A single instance comes from instance(), and the methods use
 * that static instance's database.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil extends SQLiteOpenHelper {

	private static DownloadUtil instance = null;
	private DownloadManager downloadManager;
	private Context context;

	private DownloadUtil(Context context) {
		// Database version 1; onCreate and onUpgrade both end up in createTable.
		super(context, "profiles.db", null, 1);
		this.context = context;
		downloadManager = (DownloadManager) this.context
				.getSystemService(Context.DOWNLOAD_SERVICE);

	}

	/**
	 * Reads only the first row and closes the cursor whenever it is non-null, so callers must not
	 * use it afterwards; no rows gives null.
	 */
	private AppInfo cursorToAppInfo(Cursor cursor) {
		AppInfo result = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = new AppInfo();
				result.mPkg = cursor.getString(cursor.getColumnIndex("package_name"));
				result.mAppName = cursor.getString(cursor.getColumnIndex("app_name"));
				result.mVersionCode = cursor.getInt(cursor.getColumnIndex("package_version_code"));
				result.mYiSourceId = cursor.getString(cursor.getColumnIndex("yi_source_id"));
				result.mViewType = cursor.getInt(cursor.getColumnIndex("view_type"));
				result.mViewPos = cursor.getInt(cursor.getColumnIndex("view_pos"));
				result.mAppPos = cursor.getInt(cursor.getColumnIndex("app_pos"));
				result.mActivityId = cursor.getString(cursor.getColumnIndex("activity_id"));
				result.mDownloadId = cursor.getLong(cursor.getColumnIndex("download_id"));
			}

			cursor.close();
		}
		return result;
	}

	private void createTable(SQLiteDatabase sqLiteDatabase) {
		try {
			// Dropping first means any schema rebuild discards every recorded download.
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS download_table");
			String sql = "CREATE TABLE download_table(download_id INT, package_name TEXT, app_name TEXT, "
					+ "package_version_code INT, view_type INT, view_pos INT, app_pos INT, download_path TEXT, "
					+ "activity_id TEXT, yi_source_id TEXT);";
			sqLiteDatabase.execSQL(sql);
		} catch (SQLException ex) {
			Logger.e("DownloadUtil", "couldn't create table in folder op game database");
			// Rethrowing makes the open that triggered creation fail instead of leaving the
			// database without the table.
			throw ex;
		}
	}

	public static DownloadUtil instance(Context context) {
		if (instance == null) {
			// Locking on the interned literal "DownloadUtil" serializes creation; only the first
			// caller's context is used.
			synchronized ("DownloadUtil") {
				if (instance == null) {
					instance = new DownloadUtil(context);
				}
			}
		}
		return instance;
	}

	public boolean downloadApp(AppInfo ai, String pkgDownloadUrl) {
		Logger.d("DownloadUtil", "downloadApp, app name:" + ai.mAppName);
		boolean result = true;
		File baseDir = Environment.getExternalStorageDirectory().getAbsoluteFile();
		// The destination is the external storage root plus "<package>.apk", e.g.
		// "/storage/emulated/0/com.example.apk".
		String destFilePath = baseDir + File.separator + ai.mPkg + ".apk";
		// Rejects a null package and any name whose canonical path leaves baseDir, such as one
		// containing "../".
		if (ai.mPkg == null || !isInsideDir(baseDir, new File(destFilePath))) {
			Logger.w("DownloadUtil", "downloadApp, invalid package name:" + ai.mPkg);
			return false;
		}
		Uri resource = Uri.parse(pkgDownloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		int currentApiVersion = Build.VERSION.SDK_INT;  
		if (currentApiVersion >= 11){
			request.allowScanningByMediaScanner();	
		}
		request.setVisibleInDownloadsUi(true);
		request.setTitle(ai.mAppName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationUri(Uri.fromFile(new File(destFilePath)));
		// A table row is written only after the enqueue succeeds, so every row matches a real
		// download id.
		long downloadId = downloadManager.enqueue(request);
		if (downloadId != -1) {
			SQLiteDatabase db = DownloadUtil.instance.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("download_id", downloadId);
			cv.put("package_name", ai.mPkg);
			cv.put("app_name", ai.mAppName);
			cv.put("package_version_code", ai.mVersionCode);
			cv.put("yi_source_id", ai.mYiSourceId);
			cv.put("view_type", ai.mViewType);
			cv.put("view_pos", ai.mViewPos);
			cv.put("app_pos", ai.mAppPos);
			cv.put("activity_id", ai.mActivityId);
			cv.put("download_path", destFilePath);

			long res = db.insert("download_table", null, cv);
			Logger.d("DownloadUtil", "downloadApp, id:" + downloadId + ", res:" + res);

			// The start statistic is submitted whenever the enqueue succeeded, even if the insert
			// below failed.
			StatisticUtil.getInstance(context).submitAppDownloadStart(ai);

			// insert returns -1 on failure, which makes the result false although the download
			// stays queued.
			if (res < 0) {
				result = false;
			}

		} else {
			result = false;
		}

		return result;

	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/bc" from matching the base
			// "/a/b".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public List getAllDownloadIds() {
		List list = new ArrayList();
		SQLiteDatabase db = DownloadUtil.instance.getReadableDatabase();
		Cursor cursor = db.query("download_table",
				new String[] { "download_id" }, null, null, null,
				null, null);
		if (cursor != null) {
			// Walks from the last row back to the first, so ids come out in reverse row order; on
			// an empty cursor isBeforeFirst is true and the loop stops at once.
			cursor.moveToLast();
			do {
				if (cursor.isBeforeFirst()) {
					break;
				}
				int colDownloadIdIndex = cursor.getColumnIndex("download_id");
				list.add(cursor.getLong(colDownloadIdIndex));

			} while (cursor.moveToPrevious());
			cursor.close();
		}
		return list;
	}

	public AppInfo getAppInfoByDownloadId(long downloadId) {
		AppInfo result = null;

		SQLiteDatabase db = DownloadUtil.instance.getReadableDatabase();
		Cursor cursor = db.query("download_table", null,
				"download_id=?", new String[] { String.valueOf(downloadId) },
				null, null, null);
		// cursorToAppInfo closes the cursor.
		result = cursorToAppInfo(cursor);
		return result;
	}

	public AppInfo getAppInfoByPkg(String pkg) {
		AppInfo result = null;

		SQLiteDatabase db = DownloadUtil.instance.getReadableDatabase();
		Cursor cursor = db.query("download_table", null,
				"package_name=?", new String[] { String.valueOf(pkg) }, null,
				null, null);
		result = cursorToAppInfo(cursor);

		return result;
	}

	public long getDownloadIdByPkg(String pkg) {
		long downloadId = -1;

		SQLiteDatabase db = DownloadUtil.instance.getReadableDatabase();

		Cursor cursor = db.query("download_table",
				new String[] { "download_id" },
				"package_name=?", new String[] { String.valueOf(pkg) },
				null, null, null);
		// Takes the first matching row only; no match leaves -1, which AppStateManager reads as
		// "never downloaded".
		if (cursor != null && cursor.moveToFirst()) {
			downloadId = cursor.getLong(cursor.getColumnIndex("download_id"));
		}
		if (cursor != null) {
			cursor.close();
		}

		return downloadId;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d("DownloadUtil", "populating new database");
		// Builds a new database the same way as an upgrade, from version 0 to 1.
		onUpgrade(db, 0, 1);

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
		// Rebuilds the table, dropping all rows, whenever the stored version is above 1.
		if (oldV > 1) {
			createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		createTable(db);

	}

	/**
	 * Deletes only the table rows for this id and returns how many were removed; the
	 * DownloadManager entry and the file are left alone.
	 */
	public int removeDownload(long id) {
		Logger.d("DownloadUtil", "removeDownload, id:" + id);
		SQLiteDatabase db = DownloadUtil.instance.getWritableDatabase();

		int ret = db.delete("download_table",
				"download_id=?",
				new String[] { String.valueOf(id) });


		return ret;
	}

	public int removeDownload(String pkgName) {
		SQLiteDatabase db = DownloadUtil.instance.getWritableDatabase();
		Cursor cursor = db.query("download_table", new String[] { "download_id",
        		"download_path" }, "package_name=?",
				new String[] { String.valueOf(pkgName) }, null, null, null);
		// Only the first row's download is cancelled and its file deleted, but the delete below
		// removes every row for the package.
		if (cursor != null && cursor.moveToFirst()) {
			long id = cursor.getLong(cursor.getColumnIndex("download_id"));
			// DownloadManager.remove returns the number of downloads it removed.
			int ret = downloadManager.remove(id);

			// 下面是删除安装包文件
            boolean succ = false;
            String path = cursor.getString(cursor.getColumnIndex("download_path"));
			File file = new File(path);
			succ = file.delete();
			Logger.d("DownloadUtil", "removeDownload, ret = " + ret + ", res = " + succ);
		}
		if (cursor != null) {
			cursor.close();
		}

		// Returns the number of rows deleted, 0 if the package had none.
		int ret = db.delete("download_table",
				"package_name=?", new String[] { pkgName });


		return ret;

	}

}
