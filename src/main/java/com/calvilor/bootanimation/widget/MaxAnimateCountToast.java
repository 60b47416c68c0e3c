/*
 * Shows a short centred toast from the host BootImage's activity, with the max_animate_count
 * string formatted with the limit 150.
 */
package com.calvilor.bootanimation.widget;

import android.widget.Toast;

import com.calvilor.bootanimation.R;

final class MaxAnimateCountToast implements Runnable {
    final AnimationHost host;

    MaxAnimateCountToast(AnimationHost animationHost) {
        host = animationHost;
    }

    @Override
    public final void run() {
        Toast toast = Toast.makeText(host.bootImage.activity, host.bootImage.activity.getString(R.string.max_animate_count, 150), 0);
        toast.setGravity(17, 0, 0);
        toast.show();
    }
}
