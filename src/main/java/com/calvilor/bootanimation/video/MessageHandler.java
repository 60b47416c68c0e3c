/*
 * Handles message 1000, posted by CompletionListener, by calling the caller's completion listener
 * if one is set; other messages are ignored. It runs on the looper of the thread that created the
 * view.
 */
package com.calvilor.bootanimation.video;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	final BaiduVideoView videoView;

	MessageHandler(BaiduVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			if (videoView.completionListener != null) {
				videoView.completionListener.onCompletion(videoView.mediaPlayer);
			}
			break;
		default:
			break;
		}
	}
}
