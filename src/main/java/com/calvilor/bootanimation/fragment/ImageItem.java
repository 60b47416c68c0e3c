/*
 * Picked image entry: its id, its source file path, and the ImageView that shows its thumbnail.
 */
package com.calvilor.bootanimation.fragment;

import android.widget.ImageView;

public final class ImageItem {
	public ImageItem(VideoSourceFragment videoSourcefragment) {
		outerFragment = videoSourcefragment;
	}

	public long id;
	public String imagePath;
	public ImageView thumbnail;
	final VideoSourceFragment outerFragment;
}
