package com.calvilor.bootanimation.activity;

import android.content.Intent;

import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;

import java.io.File;

final class WelcomeLoadThread extends Thread {

	final WelcomeActivity activity;

	WelcomeLoadThread(WelcomeActivity welcomeActivity) {
		activity = welcomeActivity;
	}

	@Override
	public final void run() {
		try {
			// backgroundDrawable is static so WelcomeMessageHandler can read it when message 2
			// arrives.
			WelcomeActivity.backgroundDrawable = activity.downloadManager.getWelcomeDrawable();

			if (WelcomeActivity.backgroundDrawable == null) {
				// Message 1 means no drawable was produced, so the handler uses the bundled
				// background.
				activity.handler.sendEmptyMessage(1);
			} else {
				activity.handler.sendEmptyMessage(2);
			}

			File workspace = new File(AppPrefs.getWorkspace(activity));
			if (!workspace.exists()) {
				workspace.mkdirs();
			}

			// Holds the splash for splashDelay ms. Any exception, including interruption, skips
			// the remaining steps but still launches LauncherActivity, unless the activity is
			// finishing.
			Thread.sleep(activity.splashDelay);
		} catch (Exception e) {
		}
		if (activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(activity, LauncherActivity.class);
		activity.startActivity(intent);
	}
}
