/*
 * Click handler for the download or use button on an animation's detail screen. Every click
 * reports analytics and starts GameCenterService to count a download. Then, only when
 * ensureRootAccess allows it, the handler acts on the status of downloadedItem: statuses 0 and 5
 * queue it with downloadManager, 6 retries it, 4 applies the finished animation, and any other
 * status does nothing.
 */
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
        // Stats and the download-count service call run on every click, even when ensureRootAccess
        // refuses.
        StatService.onEvent(this.activity.mActivity, "online_item_button_click", this.activity.animSpec.title);
        UbcReporter.submitEvent(this.activity.mActivity, (byte) 6);
        Intent intent = new Intent("upload_bootanim_download_times");
        intent.putExtra("anim_rebooton_id", this.activity.rebootAnimId);
        intent.setClass(this.activity.mActivity, GameCenterService.class);
        this.activity.mActivity.startService(intent);
        if (RebootAnimSpecActivity.ensureRootAccess(this.activity)) {
            // An animation that is already on disk forces status 4, so the switch applies it
            // instead of queueing another download.
            if (this.activity.isAnimDownloaded()) {
                this.activity.downloadedItem.setStatus(4);
            }
            switch (this.activity.downloadedItem.getStatus()) {
                case 0:
                    this.activity.downloadManager.addDownload((DownloadInfo) this.activity.downloadedItem);
                    // Only a fresh download resets progress to zero; the status 5 branch keeps
                    // whatever progress the item already has.
                    this.activity.downloadedItem.setProgress(0.0d);
                    // The button is disabled and shows the wait text, so further clicks on it do
                    // nothing until other code enables it again.
                    view.setEnabled(false);
                    ((Button) view).setText(R.string.btn_wait);
                    RebootAnimSpecActivity.emptyAccessor();
                    return;
                case 4:
                    if (this.activity.downloadedItem != null && this.activity.animSpec != null) {
                        // useButton is disabled and labelled as installing before
                        // applyDownloadedAnim runs; message 4 in RebootSpecHandler later cycles
                        // this label.
                        this.activity.useButton.setEnabled(false);
                        this.activity.useButton.setText(R.string.btn_installing);
                        RebootAnimSpecActivity.applyDownloadedAnim(this.activity);
                        return;
                    }
                    return;
                case 5:
                    this.activity.downloadManager.addDownload((DownloadInfo) this.activity.downloadedItem);
                    view.setEnabled(false);
                    ((Button) view).setText(R.string.btn_wait);
                    RebootAnimSpecActivity.emptyAccessor();
                    return;
                case 6:
                    this.activity.downloadManager.retryDownload(this.activity.downloadedItem);
                    view.setEnabled(false);
                    ((Button) view).setText(R.string.btn_wait);
                    RebootAnimSpecActivity.emptyAccessor();
                    return;
                default:
                    return;
            }
        }
    }
}
