package com.calvilor.appdeliversdk.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvilor.appdeliversdk.web.internal.util.Logger;

class AppDeliveryActivity$AppStateReceiver extends BroadcastReceiver {
	final AppDeliveryActivity activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("AppDeliveryActivity", "onReceive, action:" + action);
		if ("com.calvilor.AppDelivery.action.APP_STATE_CHANGE".equals(action)) {
			String pkgName = intent.getStringExtra("PKG_NAME");
			int state = intent.getIntExtra("STATE", 4);

			activity.setAppState(pkgName + ";", state + ";");
		}
	}

	AppDeliveryActivity$AppStateReceiver(AppDeliveryActivity activity) {
		super();
		this.activity = activity;
	}
}
