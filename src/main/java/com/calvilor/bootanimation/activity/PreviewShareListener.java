/*
 * Upload callback for AnimationPreviewActivity. On success the share button shows the shared text
 * and is disabled so it cannot be pressed again; on failure nothing changes.
 */
package com.calvilor.bootanimation.activity;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.widget.UploadResultCallback;

final class PreviewShareListener implements UploadResultCallback {

	final AnimationPreviewActivity activity;

	PreviewShareListener(AnimationPreviewActivity animationPreviewActivity) {
		activity = animationPreviewActivity;
	}

	@Override
	public final void onUploadFinished(boolean flag) {
		if (flag) {
			activity.shareButton.setText(R.string.privew_ainm_shared);
			activity.shareButton.setEnabled(false);
		}
	}
}
