/*
 * Holds the views of one OnlineListAdapter row: five text views, a RateView and two image views.
 * The byte constructor argument is ignored.
 */
package com.calvilor.bootanimation.model;

import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.bootanimation.widget.RateView;

final class ItemViewHolder {
    private ItemViewHolder(OnlineListAdapter onlineListAdapter) {
        this.adapter = onlineListAdapter;
    }

    ItemViewHolder(OnlineListAdapter onlineListAdapter, byte unused) {
        this(onlineListAdapter);
    }

    final OnlineListAdapter adapter;
    public TextView titleText;
    public TextView subtitleText;
    public TextView sizeText;
    public TextView timeText;
    public TextView nameText;
    public RateView rateView;
    public ImageView thumbnail;
    public ImageView icon;
}
