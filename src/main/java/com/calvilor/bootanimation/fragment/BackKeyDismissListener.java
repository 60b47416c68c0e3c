/*
 * Dialog key listener that dismisses the dialog when the back key arrives and reports that key as
 * consumed; any other key returns false and keeps its default handling.
 */
package com.calvilor.bootanimation.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	BackKeyDismissListener(BootAnimateFragment bootAnimateFragment) {
		super();
		outerFragment = bootAnimateFragment;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean isback = false;
		// 4 is KeyEvent.KEYCODE_BACK; onKey can fire for both key down and key up, and the first
		// of these dismisses.
		if (keyCode == 4) {
			dialog.dismiss();
			isback = true;
		}
		return isback;
	}

	final BootAnimateFragment outerFragment;
}
