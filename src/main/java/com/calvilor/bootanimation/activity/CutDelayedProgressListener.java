/*
 * Drives the progress drawer of VideoCutterActivity while a video cut runs. onProgress fills the
 * bar and the title, file-name, percent and count labels. onSuccess shows the finished state.
 * Hiding is left to HideDelayedProgressRunnable, posted on the activity's handler, which also
 * stops the drawer animation that onSuccess leaves running. onFailure only shows a toast. Every
 * view touched belongs to the activity, so these callbacks must arrive on the thread that owns
 * those views.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.video.VideoEditCallback;

/**
 * Shows the same progress as CutProgressListener, but the finished panel stays visible.
 * HideDelayedProgressRunnable hides it and never calls openBootAnimation.
 */
final class CutDelayedProgressListener implements VideoEditCallback {

	/**
	 * Activity whose views and handler are updated; HideDelayedProgressRunnable reaches the drawer
	 * through this field.
	 */
	final VideoCutterActivity activity;
	/**
	 * Used only by onSuccess, which shows "total/total"; progress updates use a fixed "/100" scale
	 * instead.
	 */
	final int totalCount;

	CutDelayedProgressListener(VideoCutterActivity activity, int totalCount) {
		this.activity = activity;
		this.totalCount = totalCount;
	}

	@Override
	public final void onSuccess() {
		activity.progressBar.setProgress(100);
		activity.progressTitleText.setText(activity.getString(R.string.cut_progress_title_ok));
		activity.videoTitleText.setText(activity.getString(R.string.cut_progress_content_ok, activity.getVideoFileName()));
		activity.progressPercentText.setText("100%");
		activity.progressNumberText.setText(totalCount + "/" + totalCount);
		// Keep the finished state visible for two seconds before hiding it.
		activity.handler.postDelayed(new HideDelayedProgressRunnable(this), 2000L);
	}

	@Override
	public final void onProgress(Double precent) {
		// Rounds the reported value and caps it at 100, so 99.6 shows 100 and 104.2 is capped to
		// 100. A null value throws NullPointerException when it is unboxed.
		int percentage = (int) Math.round(precent.doubleValue());
		if (percentage > 100) {
			percentage = 100;
		}
		// Showing and starting the drawer on every update brings the panel back even if it was
		// hidden earlier.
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
