/*
 * Per-row references to the thumbnail, checkbox and title views, plus the VideoThumbnailTask
 * loading that row's thumbnail.
 */
package com.calvilor.bootanimation.model;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {

    public ImageView thumbnail;

    public CheckBox checkBox;

    public TextView title;

    public VideoThumbnailTask task;

    final VideoListAdapter2 owner;

    public ViewHolder(final VideoListAdapter2 owner) {
        super();
        this.owner = owner;
    }

}
