/*
 * Process-wide singleton that starts AppDeliveryActivity from the application context, passing
 * showPopAd as an intent extra.
 */
package com.calvilor.appdeliversdk.web;

import android.content.Context;
import android.content.Intent;

public class AppDeliveryManager {
	private static AppDeliveryManager instance;
	private Context context;

	private AppDeliveryManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized static AppDeliveryManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppDeliveryManager(context);
		}

		return instance;
	}

	public void showDeliveryApps(boolean showPopAd) {
		Intent intent = new Intent(context, AppDeliveryActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because an application context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("showPopAd", showPopAd);
		context.startActivity(intent);
	}

}
