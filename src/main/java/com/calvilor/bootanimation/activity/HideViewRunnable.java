/*
 * Main-thread step that hides the activity's sliding drawer.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final BootAnimationActivity activity;

    HideViewRunnable(BootAnimationActivity activity) {
		this.activity = activity;
	}

	public void run() {
        activity.slidingDrawer.setVisibility(View.GONE);
    }
}
