/*
 * Works out a state code for an app by asking the package manager whether the package is installed
 * and, if not, looking up the download id that DownloadUtil recorded for it and reading that
 * download's status from the system download manager. Each query stores its result in a map keyed
 * by AppInfo (package plus version code), and install or uninstall notifications update that map.
 * One instance is shared through getInstance.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppStateManager {
	private Context context;
	private PackageManager packageManager;
	private DownloadManager downloadManager;
	private static AppStateManager instance = null;

	public static final int STATE_INTALLED_OPEN = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOAD_SUCCESS = 2;
	public static final int STATE_DOWNLOAD_FAIL = 3;
	public static final int STATE_NOT_DOWNLOADED = 4;
	public static final int STATE_INSTALLING = 5;
	public static final int STATE_PAUSING = 6;
	public static final int STATE_PENDING = 7;

	/**
	 * Keys are AppInfo objects and values are Integer state codes; the same package with two
	 * version codes makes two separate entries.
	 */
	private Map stateMap = null;

	private AppStateManager(Context context) {
		stateMap = new HashMap();
		// Keeps the application context so the long-lived singleton does not hold on to the
		// caller's activity or service context.
		this.context = context.getApplicationContext();
		packageManager = this.context.getPackageManager();
		downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	private PackageInfo getPackageInfo(String pkg) {
		PackageInfo pi = null;
		try {
			// A NameNotFoundException leaves pi null, which callers read as "not installed".
			pi = packageManager.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pi;
	}

	/**
	 * Only the first caller's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static synchronized AppStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppStateManager(context);
		}
		return instance;
	}

	public void appInstalledOrUninstalled(String pkg) {
		PackageInfo pi;
		if ((pi = getPackageInfo(pkg)) != null) {
			// Installed: re-querying records STATE_INTALLED_OPEN under the installed version code.
			queryAppInfoState(new AppInfo(pkg, pi.versionCode));
		} else {
			// Not installed: every tracked entry for this package, whatever its version code, is
			// reset to STATE_NOT_DOWNLOADED; put on an existing key only replaces the value, so
			// the iteration is not disturbed.
			Set set = stateMap.entrySet();
			for (Map.Entry map : (Set<Map.Entry>) set) {
				if (((AppInfo) map.getKey()).mPkg.equals(pkg)) {
					stateMap.put((AppInfo) map.getKey(), STATE_NOT_DOWNLOADED);
				}
			}
		}
	}

	public void appInstalling(String pkg, int versionCode) {
		AppInfo ai = new AppInfo(pkg, versionCode);
		// The mark lasts only until queryAppInfoState runs for the same package and version, which
		// overwrites it.
		stateMap.put(ai, STATE_INSTALLING);
	}

	public int getAppState(String pkg, int versionCode) {
		int state = queryAppInfoState(new AppInfo(pkg, versionCode));
		Logger.d("AppStateManager", "getState by query, pkg = " + pkg + ", versionCode = " + versionCode
				+ ", return : " + state);
		return state;
	}

	public int queryAppInfoState(AppInfo ai) {
		// An installed package keeps this default; the installed version is not compared with
		// ai.mVersionCode.
		int state = STATE_INTALLED_OPEN;
		final PackageInfo pi = getPackageInfo(ai.mPkg);
		if (pi == null) {
			DownloadUtil dUtil = DownloadUtil.instance(context);
			// -1 means the download table has no row for this package.
			long downloadId = dUtil.getDownloadIdByPkg(ai.mPkg);
			Logger.d("AppStateManager", "download id is " + downloadId);
			if (downloadId != -1) {
				final DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor cursor = downloadManager.query(query);
				if (cursor != null) {
					// The table has an id but the download manager has no row for it, so the stale
					// table row is deleted and the next query gets -1 straight away.
					if (!cursor.moveToFirst()) {
						Logger.d("AppStateManager", "can not moveToFirst, remove download:" + downloadId);
						dUtil.removeDownload(downloadId);
						state = STATE_NOT_DOWNLOADED;
					} else {
						int column_state = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int downloadState = cursor.getInt(column_state);
						Logger.d("AppStateManager", "get Download state:" + downloadState + ", pkg:" + ai.mPkg);
						// Maps download manager statuses to this class's codes, e.g. STATUS_PAUSED
						// becomes STATE_PAUSING (6); any status not listed becomes
						// STATE_NOT_DOWNLOADED.
						if (downloadState == DownloadManager.STATUS_SUCCESSFUL) {
							state = STATE_DOWNLOAD_SUCCESS;
						} else if (downloadState == DownloadManager.STATUS_FAILED) {
							state = STATE_DOWNLOAD_FAIL;
						} else if (downloadState == DownloadManager.STATUS_RUNNING) {
							state = STATE_DOWNLOADING;
						} else if (downloadState == DownloadManager.STATUS_PAUSED) {
							state = STATE_PAUSING;
						} else if (downloadState == DownloadManager.STATUS_PENDING) {
							state = STATE_PENDING;
						} else {
							state = STATE_NOT_DOWNLOADED;
						}
					}
					cursor.close();
				} else {
					Logger.d("AppStateManager", "download cursor is null");
					state = STATE_NOT_DOWNLOADED;
				}
			} else {
				state = STATE_NOT_DOWNLOADED;
			}
		}

		Logger.d("AppStateManager", "queryAppInfoState, pkg:" + ai.mPkg + ", state:" + state);

		// Every query overwrites the cached entry, including any STATE_INSTALLING mark.
		stateMap.put(ai, state);

		return (Integer) stateMap.get(ai);
	}

}
