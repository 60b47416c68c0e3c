/*
 * Back-key handler for the download progress dialog. It dismisses the dialog and consumes the
 * event, and other keys return false so the dialog handles them normally.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	final RootAppHelper helper;

	BackKeyDismissListener(RootAppHelper rootAppHelper) {
		helper = rootAppHelper;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			handled = true;
		}
		return handled;
	}
}
