/*
 * Item click listener bound to an ImageFilterActivity. Package code creates it through the
 * constructor that takes an extra byte, which passes only the activity on to the private
 * constructor.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;
import android.widget.AdapterView;

final class ImageFilterItemClickListener implements AdapterView.OnItemClickListener {

    final ImageFilterActivity activity;

    private ImageFilterItemClickListener(ImageFilterActivity activity) {
        this.activity = activity;
    }

    ImageFilterItemClickListener(ImageFilterActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
