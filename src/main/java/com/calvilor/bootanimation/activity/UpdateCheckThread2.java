/*
 * Background thread that checks for an app update and reports to the handler of SettingsActivity.
 * When an update exists it sends code 1 with six detail strings in a Bundle, under the keys
 * UpdateCheckHandler reads. When there is none it sends code 2, and without a network it sends
 * nothing. It then calls SettingsActivity.clearUpdateThread.
 */
package com.calvilor.bootanimation.activity;

import android.os.Bundle;
import android.os.Message;

import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.util.UpdateChecker;

final class UpdateCheckThread2 extends Thread {

	final SettingsActivity activity;

	UpdateCheckThread2(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// With no network no message is sent, so the user sees neither the dialog nor the
			// toast.
			if (DownloadUtils.isNetworkConnected(activity)) {
				UpdateChecker uc = new UpdateChecker(activity);
				final boolean hasUpdate = uc.checkForUpdate(true);
				if (hasUpdate) {
					final String newVersion = uc.getVersionName();
					final String appName = uc.getApkFileName();
					final String url = uc.getDownloadUrl();
					final String versionDetail = uc.getVersionDetail();
					final String force = uc.getForceFlag();
					final String updateTime = uc.getUpdateTime();
					final Message msgToMainThread = activity.handler
							.obtainMessage(1);
					final Bundle bundle = new Bundle();
					bundle.putString("versionname", newVersion);
					bundle.putString("appName", appName);
					bundle.putString("url", url);
					bundle.putString("force", force);
					bundle.putString("updatetime", updateTime);
					bundle.putString("versiondetail", versionDetail);
					msgToMainThread.setData(bundle);
					activity.handler.sendMessage(msgToMainThread);
				} else {
					final Message msgToMainThread = activity.handler
							.obtainMessage(2);
					activity.handler.sendMessage(msgToMainThread);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Reached after a normal run, after a missing network, or after a caught
		// NullPointerException; any other exception skips this call.
		SettingsActivity.clearUpdateThread(activity);
	}
}
