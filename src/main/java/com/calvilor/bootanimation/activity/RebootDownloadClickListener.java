package com.calvilor.bootanimation.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.appdownload.DownloadInfo;
import com.calvilor.bootanimation.service.GameCenterService;
import com.calvilor.bootanimation.util.UbcReporter;

final class RebootDownloadClickListener implements View.OnClickListener {
    final RebootAnimSpecActivity activity;
    
    RebootDownloadClickListener(RebootAnimSpecActivity rebootAnimSpecActivity) {
        this.activity = rebootAnimSpecActivity;
    }

    @Override
    public final void onClick(View view) {
        // Stats and the download-count service call run on every click, even when canStartDownload
        // refuses.
        StatService.onEvent(this.activity.hostActivity, "online_item_button_click", this.activity.animInfo.title);
        UbcReporter.submitEvent(this.activity.hostActivity, (byte) 6);
        Intent intent = new Intent("upload_bootanim_download_times");
        intent.putExtra("anim_rebooton_id", this.activity.rebootAnimId);
        intent.setClass(this.activity.hostActivity, GameCenterService.class);
        this.activity.hostActivity.startService(intent);
        if (RebootAnimSpecActivity.canStartDownload(this.activity)) {
            // A file already on disk forces status 4, so the click applies it instead of
            // downloading again.
            if (this.activity.isAnimDownloaded()) {
                this.activity.downloadTask.setStatus(4);
            }
            // Status 0 and 5 queue the task, 6 retries it and 4 applies it; any other status
            // ignores the click.
            switch (this.activity.downloadTask.getStatus()) {
                case 0:
                    this.activity.downloadManager.addDownload((DownloadInfo) this.activity.downloadTask);
                    // Progress is reset only for a fresh download; status 5 keeps its progress.
                    this.activity.downloadTask.setProgress(0.0d);
                    // Disabling the button blocks a second request while the task is waiting.
                    view.setEnabled(false);
                    ((Button) view).setText(R.string.btn_wait);
                    RebootAnimSpecActivity.onDownloadRequested();
                    return;
                case 4:
                    if (this.activity.downloadTask != null && this.activity.animInfo != null) {
                        // Disables the use button during apply; message 4 then cycles its label.
                        this.activity.useButton.setEnabled(false);
                        this.activity.useButton.setText(R.string.btn_installing);
                        RebootAnimSpecActivity.applyAnimation(this.activity);
                        return;
                    }
                    return;
                case 5:
                    this.activity.downloadManager.addDownload((DownloadInfo) this.activity.downloadTask);
                    view.setEnabled(false);
                    ((Button) view).setText(R.string.btn_wait);
                    RebootAnimSpecActivity.onDownloadRequested();
                    return;
                case 6:
                    this.activity.downloadManager.retryDownload(this.activity.downloadTask);
                    view.setEnabled(false);
                    ((Button) view).setText(R.string.btn_wait);
                    RebootAnimSpecActivity.onDownloadRequested();
                    return;
                default:
                    return;
            }
        }
    }
}
