/*
 * Once preparation ends, sets state 2 and marks the view playable and seekable. It then notifies
 * the caller, replays a seek deferred in pendingSeek, and starts playback if targetState is 3.
 */
package com.calvilor.bootanimation.video;

import android.media.MediaPlayer;
import android.util.Log;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final BaiduVideoView videoView;

	PreparedListener(BaiduVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		Log.d("BaiduVideoView", "onPrepared().");
		this.videoView.currentState = 2;
		this.videoView.canPlay = true;
		this.videoView.canSeek = (this.videoView.prepared = this.videoView.canPlay);
		if (this.videoView.preparedListener != null) {
			this.videoView.preparedListener.onPrepared(videoView.mediaPlayer);
		}
		int mPendingSeek = this.videoView.pendingSeek;
		if (mPendingSeek != 0) {
			this.videoView.seekTo(mPendingSeek);
		}
		if (this.videoView.targetState == 3)
			this.videoView.start();
	}
}
