/*
 * Click handler that ends the VideoCutterActivity by calling finish, whichever view was clicked.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class CutterFinishClickListener implements View.OnClickListener {

	final VideoCutterActivity activity;

	CutterFinishClickListener(VideoCutterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
