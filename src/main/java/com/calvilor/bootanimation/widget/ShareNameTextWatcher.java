/*
 * Enables the share button whenever the name field holds any text. It never disables the button;
 * that is left to the upload listener's empty-name check. The other two callbacks are empty.
 */
package com.calvilor.bootanimation.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class ShareNameTextWatcher implements TextWatcher {
    final ShareBootAnimDialog dialog;

    ShareNameTextWatcher(ShareBootAnimDialog shareBootAnimDialog) {
        dialog = shareBootAnimDialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // A name of only spaces passes here, though the upload listener trims it and then rejects
        // it.
        if (editable.length() != 0) {
            dialog.shareButton.setEnabled(true);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
