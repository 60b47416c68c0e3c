/*
 * Ticker for VideoCutterActivity that copies the VideoView position in milliseconds into the time
 * label and the seek bar. While previewing, it stops playback once the position reaches the end of
 * the cut range.
 */
package com.calvilor.bootanimation.activity;

import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.BootAnimUtils;

final class PreviewProgressRunnable implements Runnable {

	final VideoCutterActivity activity;

	private PreviewProgressRunnable(VideoCutterActivity videoCutterActivity) {
		activity = videoCutterActivity;
	}

	PreviewProgressRunnable(VideoCutterActivity videoCutterActivity, byte ignored) {
		this(videoCutterActivity);
	}

	@Override
	public final void run() {
		int position = activity.videoView.getCurrentPosition();
		activity.currentPosText.setText(BootAnimUtils.formatDuration(position));
		activity.seekBar.setProgress(position);
		// Stops once the position reaches cutEnd. With cutEnd 5000, the first tick that reads 5000
		// ms or more stops the preview. Ticks are a second apart, so the stop can land up to about
		// a second after cutEnd.
		if (activity.previewing && position >= activity.cutEnd) {
			VideoCutterActivity.stopPreviewing(activity);
			activity.videoView.pause();
			activity.playButton.setImageResource(R.drawable.video_cutter_pause_btn);
			Toast.makeText(activity, R.string.preview_end, Toast.LENGTH_SHORT).show();
		}
		// Re-posts itself so the position display updates every second.
		activity.handler.postDelayed(activity.progressTicker, 1000L);
	}
}
