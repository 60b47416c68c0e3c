/*
 * Dialog key listener. The back key dismisses the dialog and returns true to consume the event;
 * any other key returns false, leaving the dialog's default handling in place.
 */
package com.calvilor.bootanimation.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CutterBackKeyListener implements DialogInterface.OnKeyListener {

	final VideoCutterActivity activity;

	CutterBackKeyListener(VideoCutterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
