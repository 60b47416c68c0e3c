/*
 * Click handler for one of the two source tabs in VideoSourceFragment. Selecting a tab other than
 * the current one logs the change and marks it selected with the light text color. It resets the
 * other tab, reloads the content and clears the picked images.
 */
package com.calvilor.bootanimation.fragment;

import android.graphics.Color;
import android.view.View;

import com.baidu.mobstat.StatService;

final class TabClickListener implements View.OnClickListener {
	TabClickListener(VideoSourceFragment fragment, int tabIndex) {
		this.outerFragment = fragment;
		this.tabIndex = tabIndex;
	}

	public final void onClick(View view) {
		// Tapping the tab that is already current does nothing, so the selection is not cleared.
		if (tabIndex != outerFragment.currentTab) {
			StatService.onEvent(outerFragment.activity,
					"local_make_tab_change", String.valueOf(tabIndex));
			outerFragment.currentTab = tabIndex;
			outerFragment.tabViews[outerFragment.currentTab].setSelected(true);
			outerFragment.tabViews[outerFragment.currentTab]
					.setTextColor(Color.parseColor("#f5f7f9"));
			// Only indices 0 and 1 are visited, so tabViews must hold at least two views and
			// tabIndex must be 0 or 1.
			for (int i = 0; i < 2; i++)
				if (i != outerFragment.currentTab) {
					outerFragment.tabViews[i].setSelected(false);
					outerFragment.tabViews[i].setTextColor(Color
							.parseColor("#16B1F1"));
				}
			outerFragment.refreshContent();
			VideoSourceFragment.resetSelection(outerFragment);
		}
	}

	final VideoSourceFragment outerFragment;
	private int tabIndex;
}
