/*
 * Screen shown when root access is missing: it explains why from the stored init status, lets the
 * user retry or fetch a root helper app, and reports download progress that arrives as broadcast
 * intents. show() must run first, since it creates the RootAppHelper and finds the tip text that
 * AppHelpClickListener and handleIntent write to. Both the retry and the help paths store init
 * status 10, but only complete() hands control back through the CompletionListener.
 */
package com.calvilor.bootanimation.rootcheck;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;
import com.calvilor.bootanimation.util.LightRomPrefs;

public final class AppNotRootView extends SemiView {

    RootAppHelper downloader;
    private Button helpButton;
    private Button retryButton;
    private TextView rootFailedText;
    TextView rootFailedTipText;

    public AppNotRootView(Activity activity, LinearLayout container,
            CompletionListener listener) {
        super(activity, container, listener);
    }

    @Override
    public void show() {
        super.show();
        inflateLayout(R.layout.app_not_root_semiview);
        downloader = new RootAppHelper(activity);

        rootFailedText = (TextView) activity.findViewById(R.id.app_root_failed);
        // 12: su present but not granted to this app, 11: phone not rooted
        int errorStatus = LightRomPrefs.getInitStatus(context);
        // Any other stored status leaves the text as the layout defines it.
        if (errorStatus == 12) {
            rootFailedText.setText(R.string.app_not_root);
        } else if (errorStatus == 11) {
            rootFailedText.setText(R.string.phone_not_root);
        }

        rootFailedTipText = (TextView) activity.findViewById(R.id.app_root_failed_tip);
        retryButton = (Button) activity.findViewById(R.id.retry_get_root_permission);
        helpButton = (Button) activity.findViewById(R.id.app_failed_help);
        retryButton.setOnClickListener(new AppRetryClickListener(this));
        helpButton.setOnClickListener(new AppHelpClickListener(this));
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        // Progress broadcasts only move the shared progress display, and a missing extra counts as
        // 0.
        if ("com.baidu.rom.flash.download.progress".equals(action)) {
            int percentage = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
            long current = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0L);
            long total = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0L);
            RootAppHelper.updateProgress(percentage, current, total);
        } else if ("com.baidu.rom.flash.download.complete".equals(action)) {
            RootAppHelper.dismissProgress();
            // A missing result extra defaults to 1, so it is handled as a failed download.
            int result = intent.getIntExtra("com.baidu.rom.flash.intent.result", 1);
            if (result == 0) {
                AppPrefs.setRootAppDownloaded(context);
                // The title and file name match those that AppHelpClickListener passed to
                // checkAndDownload.
                downloader.showInstallDialog(
                        context.getString(R.string.use_baidu_root),
                        "DingDongRoot_kaijidonghua.apk");
            } else {
                // A missing reason defaults to 4, and a reason that getErrorStringId cannot map
                // (it returns -1) falls back to the network-unstable message.
                int reason = intent.getIntExtra("com.baidu.rom.flash.intent.result.extra", 4);
                int errid = DownloadUtils.getErrorStringId(reason);
                if (errid == -1) {
                    errid = R.string.network_unstable;
                }
                rootFailedTipText.setText(context.getString(errid));
            }
        }
    }

    @Override
    public void complete() {
        super.complete();
        // Status 10 is stored before onFinished, so the listener already sees it.
        LightRomPrefs.setInitStatus(context, 10);
        listener.onFinished();
    }
}
