/*
 * Callback through which a DragGridAdapter delete button hands over the ImageItem to remove.
 */
package com.calvilor.bootanimation.model;

import com.calvilor.bootanimation.fragment.ImageItem;

public interface OnItemRemoveListener {
    void onRemove(ImageItem imageItem);
}
