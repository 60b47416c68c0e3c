/*
 * At playback end, sets both of the view's states to 5 and posts message 1000 to its handler,
 * which forwards completion to the caller. Because the message is posted rather than delivered
 * directly, a touch or seek can still withdraw it, and removing an earlier one keeps delivery
 * single.
 */
package com.calvilor.bootanimation.video;

import android.media.MediaPlayer;
import android.os.Message;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final BaiduVideoView videoView;

	CompletionListener(BaiduVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		this.videoView.currentState = 5;
		this.videoView.targetState = 5;
		if (this.videoView.handler.hasMessages(1000))
			this.videoView.handler.removeMessages(1000);
		Message msg = this.videoView.handler.obtainMessage(1000);
		videoView.handler.sendMessage(msg);
	}
}
