/*
 * Screen for a phone without an su binary: if one has appeared by the time show() runs, it
 * completes at once, and otherwise it inflates a help layout whose button launches or fetches a
 * root helper app. Download progress and completion arrive as broadcast intents in handleIntent.
 * That method updates the shared progress display, offers installation on success and shows a
 * mapped error on failure. complete() stores init status 10 and returns control through the
 * listener.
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
import com.calvilor.bootanimation.downloadlogic.utilis.RootUtils;
import com.calvilor.bootanimation.util.LightRomPrefs;

public final class PhoneNotRootView extends SemiView {

    RootAppHelper downloader;
    private Button helpButton;
    TextView statusText;

    public PhoneNotRootView(Activity activity, LinearLayout container,
            CompletionListener listener) {
        super(activity, container, listener);
    }

    @Override
    public void show() {
        super.show();
        // When su is found, no layout is inflated, so downloader and statusText stay null.
        if (RootUtils.hasSuBinary()) {
            complete();
        } else {
            inflateLayout(R.layout.phone_not_root_semiview);
            downloader = new RootAppHelper(activity);
            statusText = (TextView) activity.findViewById(R.id.phone_root_failed);
            helpButton = (Button) activity.findViewById(R.id.root_failed_help);
            helpButton.setOnClickListener(new PhoneHelpClickListener(this));
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        if ("com.baidu.rom.flash.download.progress".equals(action)) {
            int percentage = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
            long current = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0L);
            long total = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0L);
            RootAppHelper.updateProgress(percentage, current, total);
        } else if ("com.baidu.rom.flash.download.complete".equals(action)) {
            RootAppHelper.dismissProgress();
            // A missing result counts as failure (1), a missing reason is 4, and an unmapped
            // reason (-1) shows the network-unstable message.
            int result = intent.getIntExtra("com.baidu.rom.flash.intent.result", 1);
            if (result == 0) {
                AppPrefs.setRootAppDownloaded(context);
                // Uses the same title and file name that PhoneHelpClickListener passed to
                // checkAndDownload.
                downloader.showInstallDialog(
                        context.getString(R.string.use_baidu_root),
                        "DingDongRoot_kaijidonghua.apk");
            } else {
                int reason = intent.getIntExtra("com.baidu.rom.flash.intent.result.extra", 4);
                int errid = DownloadUtils.getErrorStringId(reason);
                if (errid == -1) {
                    errid = R.string.network_unstable;
                }
                statusText.setText(context.getString(errid));
            }
        }
    }

    @Override
    public void complete() {
        super.complete();
        LightRomPrefs.setInitStatus(context, 10);
        listener.onFinished();
    }

}
