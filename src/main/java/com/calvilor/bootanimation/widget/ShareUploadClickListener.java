/*
 * Starts the upload of a boot animation from ShareBootAnimDialog. It reads the fields, and a blank
 * trimmed name disables the share button and shows a toast. Without a network connection it only
 * shows a toast. Otherwise it shows a non-cancellable progress dialog, packs the fields into an
 * AnimationInfo and then into an "upload_bootanim_file" intent for GameCenterService, and logs a
 * statistics event. The progress dialog is stored on the share dialog so UploadResultReceiver can
 * close it when the result arrives.
 */
package com.calvilor.bootanimation.widget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.model.AnimationInfo;
import com.calvilor.bootanimation.service.GameCenterService;

final class ShareUploadClickListener implements View.OnClickListener {
    final ShareBootAnimDialog dialog;

    ShareUploadClickListener(ShareBootAnimDialog shareBootAnimDialog) {
        dialog = shareBootAnimDialog;
    }

    @Override
    public final void onClick(View view) {
        String name = dialog.nameEdit.getText().toString();
        String contact = dialog.contactEdit.getText().toString();
        String size = String.valueOf(dialog.fileSize);
        String author = dialog.authorEdit.getText().toString();
        String type = dialog.typeSpinner.getSelectedItem().toString();
        // Only the name is trimmed; author and contact are sent as typed, and the trimmed name is
        // the one sent and logged.
        name = name.trim();
        if (TextUtils.isEmpty(name)) {
            dialog.shareButton.setEnabled(false);
            Toast.makeText(dialog.activity, R.string.sharebootaim_name_toast, 1).show();
            return;
        }
        if (DownloadUtils.isNetworkConnected(dialog.activity)) {
            String message = dialog.activity.getString(R.string.upload_bootanim_zip_toast);
            // Neither an outside touch nor the back key can cancel this progress dialog, so it
            // stays until dismissed in code.
            dialog.progressDialog = new ProgressDialog(new ContextThemeWrapper(dialog.activity, 1));
            dialog.progressDialog.setProgressStyle(0);
            dialog.progressDialog.setMessage(message);
            dialog.progressDialog.setCanceledOnTouchOutside(false);
            dialog.progressDialog.setCancelable(false);
        	dialog.progressDialog.getWindow().setType(2003);
            dialog.progressDialog.show();
            AnimationInfo animationInfo = new AnimationInfo();
            animationInfo.name = name;
            animationInfo.contacts = contact;
            animationInfo.size = size;
            animationInfo.author = author;
            animationInfo.type = type;
            animationInfo.path = dialog.filePath;
            // The extras mirror AnimationInfo field by field under the keys name, contacts, size,
            // author, type and path. size is the file length as decimal text, for example
            // "1048576".
            Intent intent = new Intent("upload_bootanim_file");
            intent.putExtra("name", animationInfo.name);
            intent.putExtra("contacts", animationInfo.contacts);
            intent.putExtra("size", animationInfo.size);
            intent.putExtra("author", animationInfo.author);
            intent.putExtra("type", animationInfo.type);
            intent.putExtra("path", animationInfo.path);
            intent.setClass(dialog.activity, GameCenterService.class);
            dialog.activity.startService(intent);
            // The event label joins name, contact, author and type with semicolons.
            StatService.onEvent(dialog.activity, "share_dialog_upload_click", name + ";" + contact + ";" + author + ";" + type);
            return;
        }
        Toast.makeText(dialog.activity, R.string.sharebootaim_no_network, 1).show();
    }
}
