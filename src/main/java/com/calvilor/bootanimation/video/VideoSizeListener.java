/*
 * When the player reports new video dimensions, requests a layout so onMeasure can fit the view to
 * them.
 */
package com.calvilor.bootanimation.video;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final BaiduVideoView videoView;

	VideoSizeListener(BaiduVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer player,
			int width, int height) {
		this.videoView.requestLayout();
	}
}
