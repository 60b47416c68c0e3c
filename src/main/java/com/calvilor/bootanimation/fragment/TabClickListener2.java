/*
 * Switches the online screen to the tab given at construction. This happens only when that tab
 * differs from the current one and itemsByTab is non-null. It shows the progress bar, logs the
 * click, marks this tab selected in blue and the others grey, and then calls switchTab.
 */
package com.calvilor.bootanimation.fragment;

import android.graphics.Color;
import android.view.View;

import com.baidu.mobstat.StatService;

final class TabClickListener2 implements View.OnClickListener {

  final OnlineBootAnimateFragment fragment;
  private int tabIndex;

  TabClickListener2(OnlineBootAnimateFragment fragment, int tab) {
    this.fragment = fragment;
    tabIndex = tab;
  }

  @Override
  public final void onClick(View v) {
    // A tap on the already selected tab does nothing.
    if (tabIndex != fragment.selectedTab && fragment.itemsByTab != null) {
      // Shows the progress bar before switchTab so the old content is hidden while the new tab
      // loads.
      fragment.uiHandler.sendMessage(fragment.uiHandler
          .obtainMessage(501));
      StatService.onEvent(fragment.activity, "online_tab_click", tabIndex + "");
      fragment.selectedTab = tabIndex;
      fragment.tabViews[fragment.selectedTab].setSelected(true);
      fragment.tabViews[fragment.selectedTab].setTextColor(Color.parseColor("#16B1F1"));
      // The loop uses a fixed count of four, so tabViews must hold at least four entries or it
      // throws.
      for (int i = 0; i < 4; i++) {
        if (i != fragment.selectedTab) {
          fragment.tabViews[i].setSelected(false);
          fragment.tabViews[i].setTextColor(Color.parseColor("#7E7D8C"));
        }
      }
      OnlineBootAnimateFragment.switchTab(fragment);
    }
  }
}
