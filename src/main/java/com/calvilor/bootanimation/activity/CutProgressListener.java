/*
 * Reports a video cut's progress into the drawer of VideoCutterActivity. It differs from the
 * delayed variant only on success: there it stops the drawer animation at once and posts
 * HideProgressRunnable. That runnable hides the panel and then opens the boot animation. Progress
 * updates show a capped percent, and failure only shows a toast.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.video.VideoEditCallback;

final class CutProgressListener implements VideoEditCallback {

	final VideoCutterActivity activity;
	final int totalCount;

	CutProgressListener(VideoCutterActivity activity, int totalCount) {
		this.activity = activity;
		this.totalCount = totalCount;
	}

	@Override
	public final void onSuccess() {
		activity.progressBar.setProgress(100);
		activity.slidingDrawer.stopAnimating();
		activity.progressTitleText.setText(activity.getString(R.string.cut_progress_title_ok));
		activity.videoTitleText.setText(activity.getString(R.string.cut_progress_content_ok, activity.getVideoFileName()));
		activity.progressPercentText.setText("100%");
		activity.progressNumberText.setText(totalCount + "/" + totalCount);
		// Posted rather than run here, so hiding and moving on take place after the finished
		// labels are set, on a later turn of the handler.
		activity.handler.post(new HideProgressRunnable(this));
	}

	@Override
	public final void onProgress(Double precent) {
		// For example, 100.4 rounds to 100 and 101.0 is capped to 100.
		int percentage = (int) Math.round(precent.doubleValue());
		if (percentage > 100) {
			percentage = 100;
		}
		activity.slidingDrawer.setVisibility(View.VISIBLE);
		activity.slidingDrawer.startAnimating();
		activity.progressTitleText.setText(activity.getString(R.string.cut_progress_title, percentage));
		activity.videoTitleText.setText(activity.getString(R.string.cut_progress_content, activity.getVideoFileName()));
		activity.progressPercentText.setText(percentage + "%");
		activity.progressBar.setProgress(percentage);
		activity.progressNumberText.setText(percentage + "/100");
	}

	@Override
	public final void onFailure() {
		Toast.makeText(activity, activity.getString(R.string.video_cut_fail), Toast.LENGTH_SHORT)
				.show();
	}
}
