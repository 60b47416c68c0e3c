package com.calvilor.bootanimation.activity;

import android.content.Intent;

import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;

import java.io.File;

final class WelcomeLoadThread extends Thread {

	final WelcomeActivity activity;
	Long startTime = 0L;

	WelcomeLoadThread(WelcomeActivity welcomeActivity) {
		activity = welcomeActivity;
	}

	@Override
	public final void run() {
		try {
			startTime = System.currentTimeMillis();
			// backgroundDrawable is static so WelcomeMessageHandler can read it when message 2
			// arrives.
			WelcomeActivity.backgroundDrawable = activity.downloadManager.getWelcomeDrawable();
			String tag = WelcomeActivity.TAG;
			String msg = "use Time:" + (System.currentTimeMillis() - startTime) + " (ms)";

			if (WelcomeActivity.backgroundDrawable == null) {
				String tag2 = WelcomeActivity.TAG;
				// Message 1 means no drawable was produced, so the handler uses the bundled
				// background.
				activity.handler.sendEmptyMessage(1);
			} else {
				String tag2 = WelcomeActivity.TAG;
				activity.handler.sendEmptyMessage(2);
			}

			File workspace = new File(AppPrefs.getWorkspace(activity));
			if (!workspace.exists()) {
				workspace.mkdirs();
			}

			// Holds the splash for splashDelay ms. Any exception, including interruption, skips
			// the remaining steps but still launches LauncherActivity unless the activity is finishing.
			Thread.sleep(activity.splashDelay);
		} catch (Exception e) {
			String tag3 = WelcomeActivity.TAG;
		}
		if (activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(activity, LauncherActivity.class);
		activity.startActivity(intent);
	}
}
