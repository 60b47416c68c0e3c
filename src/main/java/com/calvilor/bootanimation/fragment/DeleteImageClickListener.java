/*
 * Click handler for a picked image's delete control: it removes that image from the shared static
 * selection, hides the picked-image strip once the list is empty, updates the make button with the
 * new count and redraws the picked-image adapter.
 */
package com.calvilor.bootanimation.fragment;

import android.view.View;

final class DeleteImageClickListener implements View.OnClickListener {
	public DeleteImageClickListener(VideoSourceFragment videosourcefragment,
			ImageItem view) {
		super();
		outerFragment = videosourcefragment;
		this.item = view;
	}

	public final void onClick(View view) {
		int size;
		VideoSourceFragment.removeSelectedImage(item);
		size = VideoSourceFragment.selectedImages.size();
		// With zero images left the whole scroll strip is GONE, so it takes no layout space.
		if (size == 0)
			VideoSourceFragment.scrollLayout.setVisibility(View.GONE);
		VideoSourceFragment.refreshMakeButton(outerFragment, size);
		outerFragment.pickedImageModel.notifyDataSetChanged();
	}

	final VideoSourceFragment outerFragment;
	ImageItem item;
}
