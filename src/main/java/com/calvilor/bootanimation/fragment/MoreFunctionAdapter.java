/*
 * List adapter over MediaTypeItem entries that draws the "add more" rows. Each row is a label and
 * an icon, picked by the item's type. Rows are inflated from media_more_function_item and reused
 * through a MoreFunctionViewHolder stored in the view tag, so findViewById runs only once per new
 * row.
 */
package com.calvilor.bootanimation.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.bootanimation.R;

import java.util.ArrayList;

final class MoreFunctionAdapter extends BaseAdapter {
	public MoreFunctionAdapter(VideoSourceFragment fragment,
			ArrayList mediaTypeItems) {
		this.outerFragment = fragment;
		items = mediaTypeItems;
	}

	/**
	 * A null list counts as empty, so the list view asks for no rows.
	 */
	public final int getCount() {
		int i;
		if (items == null)
			i = 0;
		else
			i = items.size();
		return i;
	}

	/**
	 * Returns null when the list is null; getView assumes a non-null list and casts to
	 * MediaTypeItem.
	 */
	public final Object getItem(int position) {
		Object obj;
		if (items == null)
			obj = null;
		else
			obj = items.get(position);
		return obj;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Only a recycled view carries a holder in its tag, so the tag must always be set when a row
	 * is first inflated.
	 */
	public final View getView(int position, View convertView,
			ViewGroup viewGroup) {
		MoreFunctionViewHolder viewHolder;
		if (convertView == null) {
			convertView = outerFragment.layoutInflater.inflate(R.layout.media_more_function_item,
					null);
			viewHolder = new MoreFunctionViewHolder(outerFragment, (byte) 0);
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.image1);
			viewHolder.label = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MoreFunctionViewHolder) convertView.getTag();
		}
		// Only the exact type "makeanim_image" gets the image label and icon; every other string,
		// including one in a different case, gets the video ones.
		if (((MediaTypeItem) getItem(position)).type
				.equals("makeanim_image")) {
			viewHolder.label.setText(outerFragment
					.getString(R.string.add_more_image_call_camera));
		} else {
			viewHolder.label.setText(outerFragment
					.getString(R.string.add_more_video_call_camera));
		}
		if (((MediaTypeItem) getItem(position)).type
				.equals("makeanim_image")) {
			viewHolder.thumbnail.setImageResource(R.drawable.make_anim_image_more);
		} else {
			viewHolder.thumbnail.setImageResource(R.drawable.make_anim_video_more);
		}
		return convertView;
	}

	private ArrayList items;
	final VideoSourceFragment outerFragment;
}
