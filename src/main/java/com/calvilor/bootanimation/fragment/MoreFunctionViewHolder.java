/*
 * Row holder for MoreFunctionAdapter that keeps a row's icon and label views so reused rows skip
 * the lookups.
 */
package com.calvilor.bootanimation.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class MoreFunctionViewHolder {
	private MoreFunctionViewHolder(VideoSourceFragment videosourcefragment) {
		super();
		outerFragment = videosourcefragment;
	}

	MoreFunctionViewHolder(VideoSourceFragment videosourcefragment, byte marker) {
		this(videosourcefragment);
	}

	public ImageView thumbnail;
	public TextView label;
	final VideoSourceFragment outerFragment;
}
