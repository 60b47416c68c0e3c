/*
 * Back-key listener for the SetAsAnimTask success dialog: a back key dismisses the dialog and
 * returns true, and any other key returns false.
 */
package com.calvilor.bootanimation.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TaskBackKeyListener implements DialogInterface.OnKeyListener {
	TaskBackKeyListener(SetAsAnimTask setasanimtask) {
		super();
		task = setasanimtask;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean mark = false;
		// 4 is KeyEvent.KEYCODE_BACK.
		if (keyCode == 4) {
			dialog.dismiss();
			mark = true;
		}
		return mark;
	}

	final SetAsAnimTask task;
}
