/*
 * Click handler that closes AnimationPreviewActivity by calling finish, whichever view was
 * clicked.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class PreviewFinishClickListener implements View.OnClickListener {

	final AnimationPreviewActivity activity;

	PreviewFinishClickListener(AnimationPreviewActivity animationPreviewActivity) {
		activity = animationPreviewActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
