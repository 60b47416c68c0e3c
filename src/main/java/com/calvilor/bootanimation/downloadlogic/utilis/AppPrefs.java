/*
 * Reads and writes one private SharedPreferences file that holds the download workspace, the
 * Wi-Fi-only, delete-on-success and root-app-downloaded flags, and the last notification progress,
 * status, result and time. Every method opens the same file by name on each call. A value written
 * through one method can therefore be read by its matching getter from any Context of the app.
 * Setters use commit(), which writes synchronously and returns whether the write reached storage.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
	private static final String TAG = AppPrefs.class.getSimpleName();

	/**
	 * Returns the stored workspace path, or DownloadUtils.getWorkspacePath() when the key is
	 * absent or empty. Callers append file names directly, as in getWorkspace(ctx) + fileName, so
	 * the stored form decides whether a separator sits between them.
	 */
	public static String getWorkspace(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		String path = sp.getString("com.baidu.rom.flash.current.workspace", "");
		if (path.equals("")) {
			path = DownloadUtils.getWorkspacePath();
		}
		return path;
	}

	/**
	 * Blocks the calling thread until the value is written, and returns false if the write failed.
	 */
	public static boolean setProgress(Context context, int progress) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.edit().putInt("com.baidu.rom.flash.notification.progress", progress).commit();
	}

	public static boolean setNotificationTime(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.edit().putLong("com.baidu.rom.flash.notification.time", time).commit();
	}

	public static boolean isWifiOnly(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getBoolean("com.baidu.rom.flash.wifi.only.download", false);
	}

	public static boolean setResult(Context context, int result) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.edit().putInt("com.baidu.rom.flash.notification.result", result).commit();
	}

	public static boolean isDeleteOnSuccess(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getBoolean("com.baidu.rom.flash.delete.when.succeed", false);
	}

	public static boolean setStatus(Context context, int status) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.edit().putInt("com.baidu.rom.flash.notification.status", status).commit();
	}

	public static String getPackagePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getString("com.baidu.rom.flash.package.path", "");
	}

	/**
	 * Defaults to 100 when no version has been stored.
	 */
	public static int getPkgVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getInt("com.baidu.rom.flash.pkg.ver.dl", 100);
	}

	/**
	 * The notification time, progress, result and status getters all default to -1 when nothing is
	 * stored. This lets callers tell an unset value from a real zero.
	 */
	public static long getNotificationTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getLong("com.baidu.rom.flash.notification.time", -1L);
	}

	public static int getProgress(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getInt("com.baidu.rom.flash.notification.progress", -1);
	}

	public static int getResult(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getInt("com.baidu.rom.flash.notification.result", -1);
	}

	public static boolean isShowingNotification(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getBoolean("com.baidu.rom.flash.showing.notification", false);
	}

	public static int getStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getInt("com.baidu.rom.flash.notification.status", -1);
	}

	/**
	 * Only ever sets the flag to true, and nothing in this class clears it.
	 * RootAppHelper.checkAndDownload needs both this flag and the file before it offers
	 * installation.
	 */
	public static boolean setRootAppDownloaded(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.edit().putBoolean("com.baidu.rom.flash.rootapp.download", true).commit();
	}

	public static boolean isRootAppDownloaded(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.baidu.rom.flash", 0);
		return sp.getBoolean("com.baidu.rom.flash.rootapp.download", false);
	}
}
