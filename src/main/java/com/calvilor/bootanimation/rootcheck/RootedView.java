/*
 * Screen for a phone found rooted: it inflates nothing, and show() completes at once by storing
 * init status 10 and calling the listener. As a result, no layout replaces the container's current
 * content.
 */
package com.calvilor.bootanimation.rootcheck;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.calvilor.bootanimation.util.LightRomPrefs;

public final class RootedView extends SemiView {

    public RootedView(Activity activity, LinearLayout container, CompletionListener listener) {
        super(activity, container, listener);
    }

    @Override
    public void show() {
        super.show();
        complete();
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void complete() {
        super.complete();
        LightRomPrefs.setInitStatus(context, 10);
        listener.onFinished();
    }
}
