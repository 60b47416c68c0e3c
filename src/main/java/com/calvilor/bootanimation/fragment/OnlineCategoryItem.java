/*
 * Category entry with a name and thumbnail URL, built by OnlineLoadRunnable from cached category
 * data.
 */
package com.calvilor.bootanimation.fragment;

final class OnlineCategoryItem {
	private OnlineCategoryItem(OnlineBootAnimateFragment bootanimatefragment) {
		super();
		outerFragment = bootanimatefragment;
	}

	OnlineCategoryItem(OnlineBootAnimateFragment bootanimatefragment, byte bt) {
		this(bootanimatefragment);
	}

	public String imageUrl;
	public String name;
	final OnlineBootAnimateFragment outerFragment;
}
