/*
 * Tracks the view's surface. Creation stores the holder that openVideo needs. A change opens the
 * player if none exists and resumes it when start was requested. Destruction drops the holder and
 * releases the player unless the view is in state 6. surfaceReady stays false from creation until
 * the first change.
 */
package com.calvilor.bootanimation.video;

import android.util.Log;
import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final BaiduVideoView videoView;

	SurfaceCallback(BaiduVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w,
			int h) {
		boolean wasPlaying = false;
		if (this.videoView.targetState == 3) {
			wasPlaying = true;
		}
		// isValid keeps the player from being opened on a surface that cannot yet be drawn to.
		if ((this.videoView.mediaPlayer == null)
				&& (holder.getSurface().isValid())) {
			this.videoView.openVideo();
		}
		if ((this.videoView.mediaPlayer != null) && (wasPlaying)) {
			if (this.videoView.pendingSeek != 0) {
				this.videoView.seekTo(videoView.pendingSeek);
			}
			this.videoView.start();
		}
		this.videoView.surfaceReady = true;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d("BaiduVideoView", "surfaceCreated().");
		this.videoView.surfaceReady = false;
		this.videoView.surfaceHolder = holder;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("BaiduVideoView", "surfaceDestroyed().");
		this.videoView.surfaceHolder = null;
		if (videoView.currentState !=6) {
			try {
				// Passing true also clears targetState, so a recreated surface reopens the video
				// without starting it.
				videoView.releasePlayer(true);
			} catch (Exception e) {
				Log.e("BaiduVideoView", "exception catched in BaiduVideoView.java:surfaceDestroyed");
				e.printStackTrace();
			}
		}
	}
}
