/*
 * Logs the player error, puts the view in state -1 and lets the caller's error listener handle it
 * first.
 */
package com.calvilor.bootanimation.video;

import android.media.MediaPlayer;
import android.util.Log;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	final BaiduVideoView videoView;

	ErrorListener(BaiduVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		Log.e("BaiduVideoView", "MediaPlayer Error: " + what + "," + extra);
		videoView.currentState = -1;
		videoView.targetState = -1;
		// With no error listener, or one that returns false, the completion listener is told
		// instead. Returning true keeps the MediaPlayer from calling onCompletion itself.
		if((videoView.errorListener == null || !videoView.errorListener.onError(videoView.mediaPlayer, what, extra)) && videoView.completionListener != null)
				videoView.completionListener.onCompletion(videoView.mediaPlayer);
		return true;
	}
}
