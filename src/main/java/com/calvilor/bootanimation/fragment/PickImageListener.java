/*
 * Handles taps in the image grid. The back entry, at position 0 with id -1, returns to the folder
 * list. Any other tap toggles that image in the fragment's shared selection, which is capped at
 * 20, and adds or removes its thumbnail in the selected strip. After a change it hides the strip
 * when nothing is selected and refreshes the make button with the new count.
 */
package com.calvilor.bootanimation.fragment;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.model.ItemClickCallback;
import com.calvilor.bootanimation.model.ViewHolder;

final class PickImageListener implements ItemClickCallback {
	final VideoSourceFragment fragment;

	PickImageListener(VideoSourceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(int position, ImageItem item, LayerDrawable drawable,
			ViewHolder holder) {
		// The loop body runs once: break falls through to the selection handling, and return ends
		// the call for the back entry.
		do {
			if (position != 0 || item.id != -1L)
				break;
			// "back" entry: return to the folder list
			VideoSourceFragment.gridShowing = false;
			VideoSourceFragment.imageGrid.setVisibility(View.INVISIBLE);
			VideoSourceFragment.functionList.setVisibility(View.GONE);
			VideoSourceFragment.videoList.setVisibility(View.VISIBLE);
			return;
		} while (true);
		// The strip is shown before the toggle and hidden again below if the count drops to zero.
		VideoSourceFragment.scrollLayout.setVisibility(View.VISIBLE);
		if (VideoSourceFragment.isImageSelected(item)) {
			VideoSourceFragment.removeSelectedImage(item);
			holder.thumbnail.setImageResource(R.color.transparent);
			fragment.pickedImageModel.notifyDataSetChanged();
		} else {
			// At 20 selections a new pick gets a toast and returns early, so the count and the
			// make button are left as they were.
			if (VideoSourceFragment.selectedImages.size() >= 20) {
				Toast.makeText(fragment.activity, R.string.pick_images_select_max,
						Toast.LENGTH_SHORT).show();
				return;
			}

			item.thumbnail = VideoSourceFragment.createSelectedImageView(fragment, drawable, item);
			VideoSourceFragment.selectedImages.add(item);
			holder.thumbnail.setImageResource(R.drawable.pick_image_selected);
			VideoSourceFragment.selectedImageLayout.addView(item.thumbnail);
		}
		int selCount = VideoSourceFragment.selectedImages.size();
		if (selCount == 0) {
			VideoSourceFragment.scrollLayout.setVisibility(View.GONE);
		}
		VideoSourceFragment.refreshMakeButton(fragment, selCount);
	}
}
