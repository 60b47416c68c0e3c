/*
 * Copies each buffering update from the player, a percentage from 0 to 100, into the view's
 * bufferPercent field.
 */
package com.calvilor.bootanimation.video;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final BaiduVideoView videoView;

	BufferingListener(BaiduVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer player,
			int percent) {
		this.videoView.bufferPercent = percent;
	}
}
