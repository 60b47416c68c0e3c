/*
 * Base class for the setup screens: it holds the activity, its application context, the shared
 * container and the completion listener. Subclasses override show(), handleIntent() and
 * complete(), and call inflateLayout to place their own layout.
 */
package com.calvilor.bootanimation.rootcheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class SemiView {
    protected Activity activity;
    protected Context context;
    protected LinearLayout container;
    protected CompletionListener listener;
    protected LinearLayout inflatedView;

    public SemiView(Activity activity, LinearLayout container, CompletionListener listener) {
        this.activity = activity;
        this.container = container;
        this.context = activity.getApplicationContext();
        this.listener = listener;
    }

    public void show() {
    };

    protected final void inflateLayout(int viewId) {
        // The layout is inflated without a parent, so its layout parameters are set explicitly
        // below.
        inflatedView = (LinearLayout) LayoutInflater.from(context).inflate(viewId, null);
        inflatedView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Only the child at index 1 is removed before the new view is appended, so [A, B] becomes
        // [A, new]. With a single child, nothing is removed.
        View view = container.getChildAt(1);
        if (view != null) {
            container.removeView(view);
        }
        container.addView(inflatedView);
    }

    public void handleIntent(Intent intent) {
    };

    public void complete() {
    };
}
