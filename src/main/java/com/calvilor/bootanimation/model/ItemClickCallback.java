/*
 * Receives a tapped row's position, item, cached thumbnail (possibly null) and row holder.
 */
package com.calvilor.bootanimation.model;

import android.graphics.drawable.LayerDrawable;

import com.calvilor.bootanimation.fragment.ImageItem;

public interface ItemClickCallback {

    public abstract void onItemClick(int position, ImageItem imageItem,
            LayerDrawable layerDrawable, ViewHolder vh);

}
