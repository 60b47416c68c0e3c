/*
 * Forwards download broadcasts for SettingsActivity to RootAppHelper. A progress broadcast passes
 * the percent and byte counts on to the progress display. The completion broadcast closes that
 * display. When the result is 0 it also records the download in AppPrefs and shows the install
 * dialog for activity.pendingVersion. Call registerDownloadReceiver before
 * unregisterDownloadReceiver and pair them, because unregistering a receiver that is not
 * registered throws IllegalArgumentException.
 */
package com.calvilor.bootanimation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;

final class DownloadProgressReceiver extends BroadcastReceiver {

	final SettingsActivity activity;

	public DownloadProgressReceiver(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	/**
	 * Registers for exactly the two actions that onReceive tells apart.
	 */
	public final void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.rom.flash.download.complete");
		filter.addAction("com.baidu.rom.flash.download.progress");
		activity.registerReceiver(this, filter);
	}

	public final void unregisterDownloadReceiver() {
		activity.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		RootAppHelper handler;
		// Broadcasts are dropped until activity.downloadHelper is set; UpdateCheckHandler sets it
		// when an update is found.
		if (context != null && intent != null && activity.downloadHelper != null) {
			String action = intent.getAction();
			if ("com.baidu.rom.flash.download.progress".equals(action)) {
				// Missing extras default to 0 for the percent and for both sizes.
				int progress = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
				long currentSize = intent.getLongExtra("com.baidu.rom.flash.intent.current.size",
						0L);
				long totalSize = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0L);
				handler = activity.downloadHelper;
				RootAppHelper.updateProgress(progress, currentSize, totalSize);
			} else if ("com.baidu.rom.flash.download.complete".equals(action)) {
				handler = activity.downloadHelper;
				RootAppHelper.dismissProgress();
				// A missing result extra defaults to 1, so only an explicit 0 counts as success
				// and leads to the install dialog. The progress display is dismissed in either
				// case.
				int state = intent.getIntExtra("com.baidu.rom.flash.intent.result", 1);
				if (state == 0) {
					AppPrefs.setRootAppDownloaded(context);
					activity.downloadHelper.showInstallDialog(activity.getString(R.string.app_name),
							activity.pendingVersion);
				}
			}

		}
	}
}
