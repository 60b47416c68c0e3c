/*
 * Row state for FolderAdapter: the views of one folder row plus the thumbnail task last started
 * for it, so rebinding can cancel a load meant for another folder.
 */
package com.calvilor.bootanimation.model;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {
    private FolderViewHolder(FolderAdapter folderAdapter) {
        this.adapter = folderAdapter;
    }

    FolderViewHolder(FolderAdapter folderAdapter, byte unused) {
        this(folderAdapter);
    }

    final FolderAdapter adapter;
    public FolderThumbnailTask task;
    public TextView titleView;
    public TextView countView;
    public ImageView thumbnail;
}
