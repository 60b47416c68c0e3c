/*
 * Applies the welcome background chosen by WelcomeLoadThread. Message 1, sent when no drawable was
 * loaded, uses the built-in resource. Message 2 uses the loaded
 * WelcomeActivity.backgroundDrawable, and other codes are ignored.
 */
package com.calvilor.bootanimation.activity;

import android.os.Handler;
import android.os.Message;

import com.calvilor.bootanimation.R;

final class WelcomeMessageHandler extends Handler {

	final WelcomeActivity activity;

	WelcomeMessageHandler(WelcomeActivity welcomeActivity) {
		activity = welcomeActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.welcomeBg.setBackgroundResource(R.drawable.welcome_background);
			break;
		case 2:
			activity.welcomeBg.setBackgroundDrawable(WelcomeActivity.backgroundDrawable);
			break;
		}
	}
}
