/*
 * Click handler for the more-apps button: it opens the app delivery list and records a click
 * event.
 */
package com.calvilor.bootanimation.fragment;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.appdeliversdk.web.AppDeliveryManager;

/**
 * 更多应用的按钮事件
 *
 */
final class MoreAppsClickListener implements View.OnClickListener {
	MoreAppsClickListener(OnlineBootAnimateFragment onlinebootanimatefragment) {
		super();
		outerFragment = onlinebootanimatefragment;
	}

	public final void onClick(View v) {
		// The delivery manager takes getActivity(), while the stats call uses the fragment's
		// stored activity field.
		AppDeliveryManager.getInstance(outerFragment.getActivity())
				.showDeliveryApps(false);
		StatService.onEvent(outerFragment.activity, "more_app_tools_click",
				"more_app_tools_click");
	}

	final OnlineBootAnimateFragment outerFragment;
}
