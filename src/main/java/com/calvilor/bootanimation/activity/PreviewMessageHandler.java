/*
 * Main-thread handler for AnimationPreviewActivity. Message 3 waits for the running
 * FrameLoaderThread, resets the parser and starts a new loader. Message 4 only refreshes the play
 * button, and other codes are ignored. In both handled cases, state 1 disables the button and sets
 * it to transparent. Any other state enables it with the pause image.
 */
package com.calvilor.bootanimation.activity;

import android.os.Handler;
import android.os.Message;

import com.calvilor.bootanimation.R;

final class PreviewMessageHandler extends Handler {

	final AnimationPreviewActivity activity;

	PreviewMessageHandler(AnimationPreviewActivity animationPreviewActivity) {
		activity = animationPreviewActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 3:
			try {
				// Blocks until the previous worker ends, so the old and new loaders never use the
				// parser at the same time. An interrupt is only logged and the restart goes ahead.
				activity.previewWorker.join();
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}
			// The reset runs before the new worker starts, so the worker sees only the reset
			// parser.
			activity.parser.reset();
			activity.previewWorker = new FrameLoaderThread(activity);
			activity.previewWorker.start();
			if (activity.state == 1) {
				activity.playButton.setEnabled(false);
				activity.playButton.setImageResource(R.color.transparent);
				return;
			}
			activity.playButton.setEnabled(true);
			activity.playButton.setImageResource(R.drawable.video_cutter_pause_btn);
			return;

		case 4:
			if (activity.state == 1) {
				activity.playButton.setEnabled(false);
				activity.playButton.setImageResource(R.color.transparent);
				return;
			} else {
				activity.playButton.setEnabled(true);
				activity.playButton.setImageResource(R.drawable.video_cutter_pause_btn);
				return;
			}
		}
	}

}
