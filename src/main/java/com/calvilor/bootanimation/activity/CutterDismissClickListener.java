/*
 * Click handler that only dismisses the given TitleMessageDialog. No cut is started and the
 * activity's state is left unchanged.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class CutterDismissClickListener implements View.OnClickListener {
	final VideoCutterActivity activity;
	final TitleMessageDialog dialog;
	
	CutterDismissClickListener(VideoCutterActivity activity, TitleMessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
