/*
 * Handles a tap on one list thumbnail. It sets the overlay image from the current selection state,
 * then reports the tap to the adapter's ItemClickCallback together with the cached drawable.
 */
package com.calvilor.bootanimation.model;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.fragment.ImageItem;
import com.calvilor.bootanimation.fragment.VideoSourceFragment;

final class ThumbnailClickListener implements View.OnClickListener {

    final VideoListAdapter2 adapter;

    int position;

    ViewHolder holder;

    ImageItem video;

    public ThumbnailClickListener(final VideoListAdapter2 adapter, int position, ViewHolder holder,
            ImageItem video) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.video = video;
    }

    @Override
    public final void onClick(View v) {
        ImageView im = holder.thumbnail;
        // With no selection list the overlay shows as selected; otherwise it turns transparent for
        // items not in the list.
        if (VideoSourceFragment.selectedImages != null
                && !VideoSourceFragment.selectedImages.contains(video)) {
            im.setImageResource(R.color.transparent);
        } else {
            im.setImageResource(R.drawable.pick_image_selected);
        }
        // The cached drawable is null if the thumbnail has not loaded yet or was evicted.
        adapter.clickCallback.onItemClick(position, video,
                (LayerDrawable) adapter.thumbnailCache.get(video.id), holder);
    }
}
