/*
 * Receiver for RootCheckActivity. It listens for the same two download actions as
 * DownloadProgressReceiver and passes every intent it receives to
 * activity.rootCheckView.handleIntent. Registration and unregistration must be paired, as for any
 * receiver registered at runtime.
 */
package com.calvilor.bootanimation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class RootCheckReceiver extends BroadcastReceiver {

	final RootCheckActivity activity;

	public RootCheckReceiver(RootCheckActivity rootCheckActivity) {
		activity = rootCheckActivity;
	}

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
		// Intents that arrive while rootCheckView is null are dropped.
		if (context != null && intent != null && activity.rootCheckView != null) {
			activity.rootCheckView.handleIntent(intent);
		}
	}

}
