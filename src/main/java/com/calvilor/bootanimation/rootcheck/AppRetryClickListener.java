/*
 * Retry button handler: it ends AppNotRootView through complete(), which stores status 10 and
 * notifies the listener.
 */
package com.calvilor.bootanimation.rootcheck;

import android.view.View;

final class AppRetryClickListener implements View.OnClickListener {
    final AppNotRootView owner;

    AppRetryClickListener(AppNotRootView view) {
        owner = view;
    }

    public final void onClick(View view) {
        owner.complete();
    }
}
