/*
 * Broadcast receiver that finishes a share upload for ShareBootAnimDialog. register and unregister
 * attach it to, and detach it from, the dialog's activity for one completion action. On that
 * action it closes the progress dialog if it is showing and reads the result code. A code of 0 or
 * 10001 shows a success toast, dismisses the dialog, reports true to the callback and calls
 * createSharedFile with the file path. Any other code shows a failure toast, reports false and
 * leaves the dialog open.
 */
package com.calvilor.bootanimation.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.BootAnimUtils;

final class UploadResultReceiver extends BroadcastReceiver {
    final ShareBootAnimDialog dialog;

    public UploadResultReceiver(ShareBootAnimDialog shareBootAnimDialog) {
        dialog = shareBootAnimDialog;
    }

    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("widget.ShareBootAnimaDialog.upload_bootanim_info_completed");
        dialog.activity.registerReceiver(this, intentFilter);
    }

    /**
     * Must follow register: unregisterReceiver throws for a receiver that is not registered.
     */
    public final void unregister() {
        dialog.activity.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context or intent ends handling without any toast or callback.
        if (context == null || intent == null) {
            return;
        }
        if ("widget.ShareBootAnimaDialog.upload_bootanim_info_completed".equals(intent.getAction())) {
            if (!(dialog.progressDialog == null || !dialog.progressDialog.isShowing() || dialog.progressDialog == null)) {
                dialog.progressDialog.dismiss();
            }
            intent.getIntExtra("bootanimation_info_result_id", 0);
            // A broadcast without the code extra yields -2 and takes the failure path.
            int resultCode = intent.getIntExtra("bootanimation_info_result_code", -2);
            if (resultCode != 0) {
                if (resultCode != 10001) {
                    Toast.makeText(dialog.activity, R.string.sharebootaim_upload_fail, 1).show();
                    dialog.resultCallback.onUploadFinished(false);
                    StatService.onEvent(dialog.activity, "share_dialog_upload_failed", "share_dialog_upload_failed");
                    return;
                }
            }
            Toast.makeText(dialog.activity, R.string.sharebootaim_upload_success, 1).show();
            dialog.dismiss();
            dialog.resultCallback.onUploadFinished(true);
            // Runs after the callback and only on success.
            BootAnimUtils.createSharedFile(dialog.filePath);
            StatService.onEvent(dialog.activity, "share_dialog_upload_successed", "share_dialog_upload_successed");
        }
    }
}
