/*
 * Dismisses the share dialog on click. Dismissal in turn fires ShareDismissListener, which
 * unregisters the upload receiver.
 */
package com.calvilor.bootanimation.widget;

import android.view.View;

final class ShareCancelClickListener implements View.OnClickListener {
    final ShareBootAnimDialog dialog;

    ShareCancelClickListener(ShareBootAnimDialog shareBootAnimDialog) {
        dialog = shareBootAnimDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
