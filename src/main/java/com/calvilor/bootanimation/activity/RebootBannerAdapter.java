/*
 * Adapter that fills a Gallery banner with one ImageView per image path. Each view is loaded
 * through the activity's mImageLoader and sized from two dimension resources. Positions map
 * straight to array indexes, so the item id equals the position.
 */
package com.calvilor.bootanimation.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calvilor.bootanimation.R;

final class RebootBannerAdapter extends BaseAdapter {
    final RebootAnimSpecActivity activity;
    private Context context;
    private String[] imagePaths;

    public RebootBannerAdapter(RebootAnimSpecActivity rebootAnimSpecActivity, Context context, String[] strArr) {
        this.activity = rebootAnimSpecActivity;
        this.context = context;
        this.imagePaths = strArr;
    }

    @Override
    public final int getCount() {
        return this.imagePaths.length;
    }

    @Override
    public final Object getItem(int i) {
        return this.imagePaths[i];
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views are reused as they are, so every view the Gallery hands back must be an
        // ImageView from this adapter, as the casts below require.
        if (view == null) {
            view = new ImageView(this.context);
        }
        this.activity.mImageLoader.display((String) getItem(i), (ImageView) view);
        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
        // Gallery.LayoutParams matches the parent's type, and setting it on every bind makes
        // recycled views keep the banner size.
        view.setLayoutParams(new Gallery.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.reboot_anim_bannner_width), this.context.getResources().getDimensionPixelSize(R.dimen.reboot_anim_bannner_height)));
        return view;
    }
}
