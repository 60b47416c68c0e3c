/*
 * Click handler that dismisses the TitleMessageDialog it was built with and then calls
 * activity.cutVideo, so a click starts the cut.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class CutterConfirmClickListener implements View.OnClickListener {

	final VideoCutterActivity activity;
	final TitleMessageDialog dialog;

	CutterConfirmClickListener(VideoCutterActivity activity,
			TitleMessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		activity.cutVideo();
	}
}
