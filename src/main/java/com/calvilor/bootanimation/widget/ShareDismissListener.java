/*
 * When the share dialog is dismissed, unregisters its UploadResultReceiver, pairing the register
 * call made in the dialog's onCreate.
 */
package com.calvilor.bootanimation.widget;

import android.content.DialogInterface;

final class ShareDismissListener implements DialogInterface.OnDismissListener {
    final ShareBootAnimDialog dialog;

    ShareDismissListener(ShareBootAnimDialog shareBootAnimDialog) {
        dialog = shareBootAnimDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog.uploadReceiver.unregister();
    }
}
