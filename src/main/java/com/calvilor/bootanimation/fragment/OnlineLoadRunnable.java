/*
 * Background loader for the online page: it reads tabs and categories from RebootAnimCache into
 * the owning fragment. It first sets the tab map and the static currentItems for the selected tab,
 * then sends message 500 to the UI handler. After that it builds one OnlineCategoryItem per
 * category in allItems.
 */
package com.calvilor.bootanimation.fragment;

import com.calvilor.bootanimation.downloadlogic.RebootAnimCache;

import java.util.ArrayList;
import java.util.Set;

final class OnlineLoadRunnable implements Runnable {
	OnlineLoadRunnable(OnlineBootAnimateFragment onlinebootanimatefragment) {
		super();
		outerFragment = onlinebootanimatefragment;
	}

	public final void run() {
		outerFragment.itemsByTab = RebootAnimCache.getInstance(
				outerFragment.activity).getTabs();
		OnlineBootAnimateFragment.currentItems = (ArrayList) outerFragment.itemsByTab
				.get(outerFragment.selectedTabKey);
		// The message goes out before categories are read, so the UI handler can run while
		// detailsByTab and allItems are still being filled.
		outerFragment.uiHandler.sendMessage(outerFragment.uiHandler
				.obtainMessage(500));
		outerFragment.detailsByTab = RebootAnimCache.getInstance(
				outerFragment.activity).getCategories();
		for (String s : (Set<String>) outerFragment.detailsByTab.keySet()) {
			OnlineItemData onlineitemdata = (OnlineItemData) outerFragment.detailsByTab
					.get(s);
			OnlineCategoryItem onlinecategoryitem = new OnlineCategoryItem(
					outerFragment, (byte) 0);
			onlinecategoryitem.name = onlineitemdata.name;
			onlinecategoryitem.imageUrl = onlineitemdata.imageUrl;
			// allItems is not cleared here, so each run appends another item for every category.
			outerFragment.allItems.add(onlinecategoryitem);
		}
	}

	final OnlineBootAnimateFragment outerFragment;
}
