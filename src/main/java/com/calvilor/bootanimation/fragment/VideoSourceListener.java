/*
 * Removal listener that passes each removed ImageItem to VideoSourceFragment's static
 * removeSelectedImage; onRemove never reads the stored owner.
 */
package com.calvilor.bootanimation.fragment;

import com.calvilor.bootanimation.model.OnItemRemoveListener;

final class VideoSourceListener implements OnItemRemoveListener {
    final VideoSourceFragment owner;

    VideoSourceListener(VideoSourceFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onRemove(ImageItem item) {
        VideoSourceFragment.removeSelectedImage(item);
    }
}
