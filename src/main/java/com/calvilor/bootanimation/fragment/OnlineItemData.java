/*
 * Category data with a name, an image URL and the list of items in that category.
 */
package com.calvilor.bootanimation.fragment;

import java.util.ArrayList;

public final class OnlineItemData {
	public OnlineItemData() {
	}

	public String imageUrl;
	public ArrayList items;
	public String name;
}
