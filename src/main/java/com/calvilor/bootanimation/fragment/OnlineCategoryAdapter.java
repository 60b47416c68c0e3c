/*
 * Grid or list adapter, also used as the click handler, over the category list kept in
 * OnlineBootAnimateFragment.allItems. Each row shows a category name and, when an image URL is
 * present, a thumbnail loaded at a fixed pixel size. A tap looks up that category's details in
 * detailsByTab by name. It stores those items in the fragment's static currentItems and opens
 * CategoryListActivity with the category name as an extra.
 */
package com.calvilor.bootanimation.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.activity.CategoryListActivity;

final class OnlineCategoryAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	public OnlineCategoryAdapter(
			OnlineBootAnimateFragment bootanimatefragment) {
		super();
		outerFragment = bootanimatefragment;
	}

	/**
	 * Reads the fragment's list on each call, so changes to allItems appear after
	 * notifyDataSetChanged.
	 */
	public final int getCount() {
		int i;
		if (outerFragment.allItems == null)
			i = 0;
		else
			i = outerFragment.allItems.size();
		return i;
	}

	public final Object getItem(int i) {
		Object obj;
		if (outerFragment.allItems == null)
			obj = null;
		else
			obj = outerFragment.allItems.get(i);
		return obj;
	}

	public final long getItemId(int i) {
		return (long) i;
	}

	/**
	 * Reused rows keep the holder set in their tag, so new rows must always set it.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewholder;
		OnlineCategoryItem onlinecategoryitem;
		if (view == null) {//没有缓存viewholder
			view = outerFragment.inflater.inflate(R.layout.online_category_tab_item, null);//导入布局
			viewholder = new ViewHolder(outerFragment, (byte) 0);
			viewholder.thumbnail = (ImageView) view.findViewById(R.id.category_thumbnail);
			viewholder.label = (TextView) view.findViewById(R.id.category_title);
			view.setTag(viewholder);//保存viewholder
		} else {
			viewholder = (ViewHolder) view.getTag();//获得viewholder
		}
		onlinecategoryitem = (OnlineCategoryItem) getItem(i);//获得真实数据类
		if (TextUtils.isEmpty(((OnlineCategoryItem) onlinecategoryitem).imageUrl)) {//如果没有图片，那么 缩略图隐藏
			// INVISIBLE, so the thumbnail still keeps its space in the layout.
			viewholder.thumbnail.setVisibility(View.INVISIBLE);
		} else {
			// Rows are recycled, so the thumbnail is made visible again here after an earlier row
			// without an image hid it.
			viewholder.thumbnail.setVisibility(View.VISIBLE);
			// Both sizes come from getDimension, already in pixels, and are cast to int, which
			// truncates. A dimension of 60.5 gives a width of 60.
			int width = (int) (outerFragment.activity.getResources().getDimension(R.dimen.online_category_item_image_width));
			int height = (int) (outerFragment.activity.getResources().getDimension(R.dimen.online_category_item_image_height));
			outerFragment.imageLoader.displayResized(
					((OnlineCategoryItem) onlinecategoryitem).imageUrl,
					viewholder.thumbnail, width, height);
		}
		// The label is set in both branches, so a reused row never keeps the previous name.
		viewholder.label.setText(((OnlineCategoryItem) onlinecategoryitem).name);
		return view;
	}

	/**
	 * Requires detailsByTab to hold an entry keyed by the tapped item's name; its items are stored
	 * before the activity starts.
	 */
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		OnlineCategoryItem onlinecategoryitem = (OnlineCategoryItem) getItem(i);
		OnlineItemData onlineitemdata = (OnlineItemData) outerFragment.detailsByTab
				.get(onlinecategoryitem.name);
		OnlineBootAnimateFragment.currentItems = onlineitemdata.items;
		Intent intent = new Intent(outerFragment.activity,
				CategoryListActivity.class);
		intent.putExtra("intent_extra_category_item_name",
				onlinecategoryitem.name);
		outerFragment.startActivity(intent);
		// The stats event is sent after startActivity and carries the category name.
		StatService.onEvent(outerFragment.activity,
				"online_cate_tab_item_click", onlinecategoryitem.name);
	}

	final OnlineBootAnimateFragment outerFragment;
}
