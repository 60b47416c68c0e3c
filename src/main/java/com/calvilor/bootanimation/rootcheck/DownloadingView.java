/*
 * Waiting screen that runs the root check on a background thread and turns its result into a
 * stored init status. show() starts the loading animation, creates a main-looper
 * RootResultHandler, and either starts a RootCheckThread or hands a running one over to this view.
 * The handler then writes rootResult and calls complete(), which maps the result and notifies the
 * listener.
 */
package com.calvilor.bootanimation.rootcheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.util.LightRomPrefs;

public final class DownloadingView extends SemiView {
    /**
     * Static, so a check still running from an earlier instance is not started a second time; it
     * reports to the view shown last.
     */
    private static RootCheckThread rootCheckThread;
    Handler resultHandler;
    int rootResult;

    public DownloadingView(Activity activity, LinearLayout container,
            CompletionListener listener) {
        super(activity, container, listener);
    }

    @Override
    public void show() {
        super.show();
        inflateLayout(R.layout.downloading_semiview);
        ImageView roatImageView = (ImageView) activity.findViewById(R.id.downloading_picture);
        TextView tipTextView = (TextView) activity.findViewById(R.id.please_wait);
        DownloadUtils.startLoadingAnimation(context, roatImageView);
        tipTextView.setText(R.string.getapproot_please_wait);

        // The handler must exist before the thread starts or is handed over, because the thread
        // reads owner.resultHandler at the moment it sends.
        resultHandler = new RootResultHandler(this, Looper.getMainLooper());
        if (rootCheckThread == null || !rootCheckThread.isAlive()) {
            rootCheckThread = new RootCheckThread(this);
            rootCheckThread.start();
        } else {
            rootCheckThread.owner = this;
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void complete() {
        super.complete();
        // Maps the root check result to the stored init status
        switch (rootResult) {
            case 0:
                LightRomPrefs.setInitStatus(context, 20);
                break;
            case 1:
                LightRomPrefs.setInitStatus(context, 11);
                break;
            case 2:
                LightRomPrefs.setInitStatus(context, 12);
                break;
            default:
                break;
        }
        listener.onFinished();
    }
}
