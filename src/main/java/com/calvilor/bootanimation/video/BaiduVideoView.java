/*
 * Wraps a MediaPlayer in a SurfaceView so a video URI can be opened, played, paused and sought,
 * with the player's state kept as plain integers. currentState records where the player is, and
 * targetState records what callers asked for. A start or seek requested before the player is ready
 * is therefore replayed later by PreparedListener or SurfaceCallback. openVideo returns early
 * until both a URI and a surface holder exist, so whichever of setVideoUri or surfaceChanged runs
 * after both are set creates the player. The listener classes write back into the package-private
 * fields here, and completion reaches the caller through MessageHandler.
 */
package com.calvilor.bootanimation.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvilor.bootanimation.R;

import java.io.IOException;

public class BaiduVideoView extends SurfaceView{
	/**
	 * Player state as set by this code: 0 idle, 1 after prepareAsync, 2 once prepared, 3 after
	 * start, 4 after pause, 5 after completion, and -1 after an error.
	 */
	int currentState = 0;
	/**
	 * Requested state. A value of 3 makes the prepared and surface callbacks start playback once
	 * they can, and releasePlayer(false) keeps it across a reopen.
	 */
	int targetState = 0;
	
	private int duration;
	private int seekTarget;
	/**
	 * Holds a seek that arrived outside playback state, for PreparedListener and SurfaceCallback
	 * to replay. 0 means none, so a deferred seek to position 0 is never replayed.
	 */
	int pendingSeek;
	private int savedState = 0;
	
	boolean canSeek;
	boolean canPlay;
	boolean prepared;
	int bufferPercent;
	private String sizeLabel = "1X";
	private Context context;
	private Uri videoUri;
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	private SurfaceCallback surfaceCallback = new SurfaceCallback(this);
	MessageHandler handler = new MessageHandler(this);
	private PreparedListener preparedCallback = new PreparedListener(this);
	private CompletionListener completionCallback = new CompletionListener(this);
	private ErrorListener errorCallback = new ErrorListener(this);
	private BufferingListener bufferingCallback = new BufferingListener(this);
	private VideoSizeListener videoSizeCallback = new VideoSizeListener(this);
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	/**
	 * Listeners supplied by the caller. PreparedListener, ErrorListener and MessageHandler consult
	 * them and skip them when they are null.
	 */
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	boolean paused = false;
	boolean surfaceReady;

	public BaiduVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public BaiduVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		init();
	}
	
	public BaiduVideoView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * Resets and releases the player and returns currentState to 0. openVideo passes false so a
	 * requested start survives the reopen, and surfaceDestroyed passes true to drop it. With no
	 * player nothing changes, targetState included.
	 */
	void releasePlayer(boolean clearState) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			if (clearState) {
				targetState = 0;
			}
		}
	}

	/**
	 * Registers the surface callback so the player can be opened once a surface exists, and takes
	 * focus so onKeyDown receives keys.
	 */
	private void init() {
		this.getHolder().addCallback(surfaceCallback);
		this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		currentState = 0;
		targetState = 0;
		SharedPreferences sp = this.context.getSharedPreferences(
				"VideoSize", Context.MODE_PRIVATE);
		// A true VideoSize preference replaces the 1X label with the fullscreen string.
		boolean fullscreen = sp.getBoolean("VideoSize", false);
		if (fullscreen){
			sizeLabel = context.getResources().getString(R.string.fullscreen);}
	}
	
	/**
	 * Builds a fresh player for videoUri on the current surface and starts asynchronous
	 * preparation, after which PreparedListener takes over.
	 */
	final void openVideo() {
		if (videoUri == null || surfaceHolder == null)
			return;
		// Broadcasts a pause command to the music service so music does not play over the video.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);
		releasePlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedCallback);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeCallback);
			// A duration of -1 makes getDuration query the new player rather than reuse a stale
			// value.
			duration = -1;
			mediaPlayer.setOnCompletionListener(completionCallback);
			mediaPlayer.setOnErrorListener(errorCallback);
			mediaPlayer.setOnBufferingUpdateListener(bufferingCallback);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			bufferPercent = 0;
			mediaPlayer.setDataSource(context, videoUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			currentState = 1;
		} catch (IOException ex) {
			Log.w("BaiduVideoView",
					("Unable to open content: " + videoUri), ex);
			// Both states become -1, and the error listener runs as if the player had reported the
			// failure, so the caller's error or completion listener still hears of it.
			currentState = -1;
			targetState = -1;
			errorCallback.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			Log.w("BaiduVideoView",
					("Unable to open content: " + videoUri), ex);
			currentState = -1;
			targetState = -1;
			errorCallback.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * True for any state other than -1, 0 and 1 while a player exists; among the states set here
	 * that means prepared, playing, paused or completed.
	 */
	private boolean isInPlaybackState() {
		return (mediaPlayer != null) && (currentState != -1)
				&& (currentState != 0) && (currentState != 1);
	}

	/**
	 * Clearing targetState means a player reopened later by surfaceChanged will not start on its
	 * own.
	 */
	public final void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			targetState = 0;
		}
	}

	/**
	 * Cancels a completion message still queued, so seeking at the end keeps the caller from being
	 * told playback finished. Negative positions are ignored. For example, seekTo(5000) during
	 * preparation stores 5000 in pendingSeek, and PreparedListener later calls seekTo(5000) again,
	 * which seeks and clears it.
	 */
	public final void seekTo(int msec) {
		if (handler.hasMessages(1000)) {
			handler.removeMessages(1000);
		}
		if (msec >= 0) {
			seekTarget = msec;
			int previousSeek = pendingSeek;
			if (isInPlaybackState()) {
				mediaPlayer.seekTo(msec);
				pendingSeek = 0;
			} else {
				pendingSeek = seekTarget;
			}
		}

	}

	public final void setOnCompletionListener(
			MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public final void setOnErrorListener(
			MediaPlayer.OnErrorListener listener) {
		this.errorListener = listener;
	}

	public final void setOnPreparedListener(
			MediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	/**
	 * Drops a pending seek meant for the previous video, and requests layout because onMeasure
	 * depends on the new player's video size.
	 */
	public final void setVideoUri(Uri videoUri) {
		this.videoUri = videoUri;
		this.pendingSeek = 0;
		this.openVideo();
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * The target becomes 3 even when the player is not yet playable, so preparation or a surface
	 * change starts it later.
	 */
	public final void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			if ((currentState == 4) || (paused == true)) {
				paused = false;
			}
			currentState = 3;
		}
		targetState = 3;
	}

	/**
	 * Only a player that is actually playing is paused, but the target becomes 4 regardless, which
	 * stops the callbacks from auto-starting.
	 */
	public final void pause() {
		if ((isInPlaybackState()) && (mediaPlayer.isPlaying())) {
			mediaPlayer.pause();
			currentState = 4;
		}
		targetState = 4;
	}

	/**
	 * Caches the player's duration once it is positive. Outside playback state it returns -1 and
	 * resets the cache, so a reopened video is queried afresh.
	 */
	public final int getDuration() {
		int ret = 0;
		if (isInPlaybackState()) {
			if (duration > 0) {
				ret = duration;
			} else {
				duration = mediaPlayer.getDuration();
				ret = duration;
			}
		} else {
			duration = -1;
			ret = duration;
		}
		return ret;
	}

	/**
	 * Returns 0 outside playback state instead of querying the player.
	 */
	public final int getCurrentPosition() {
		int ret = 0;
		if (isInPlaybackState()) {
			ret = mediaPlayer.getCurrentPosition();
		}
		return ret;
	}

	public final boolean isPlaying() {
		boolean ret = false;
		if (isInPlaybackState()) {
			ret = mediaPlayer.isPlaying();
		}
		return ret;
	}

	// Media stop / next / previous keys are swallowed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case 86:
		case 87:
		case 88:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Scales a video larger than the box given by the width and height dimensions less the pad
	 * dimension, keeping its aspect ratio. With no player, or with a video that already fits, the
	 * view uses the default SurfaceView measure.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int defaultSize = 0;
		int videoHeight = 0;
		int videoWidth = 0;
		float mHeight = 0;
		float mWidth = 0;
		float ratio = 0;
		if (mediaPlayer != null) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
			mWidth = getResources().getDimension(R.dimen.video_cut_video_width)
					- getResources().getDimension(R.dimen.video_cut_video_pad);
			mHeight = getResources().getDimension(R.dimen.video_cut_video_heigh)
					- getResources().getDimension(R.dimen.video_cut_video_pad);
			if ((mWidth < videoWidth) || (mHeight < videoHeight)) {
				// widthRatio is the height scale and heightRatio the width scale, and the smaller
				// one is used so both sides fit. For example, a 1920x1080 video in a 960x720 box
				// gives 0.667 and 0.5, so the ratio is 0.5 and the result is 960x540.
				float widthRatio = mHeight / videoHeight;
				float heightRatio = mWidth / videoWidth;
				if (heightRatio < widthRatio) {
					ratio = heightRatio;
				} else {
					ratio = widthRatio;
				}
				videoHeight = (int) (videoHeight * ratio);
				videoWidth = (int) (videoWidth * ratio);

				// getDefaultSize keeps the scaled size only under an UNSPECIFIED spec; AT_MOST and
				// EXACTLY specs return the parent's size.
				defaultSize = getDefaultSize(videoWidth, widthSpec);
				videoHeight = getDefaultSize(videoHeight, heightSpec);
				setMeasuredDimension(defaultSize, videoHeight);
				return;
			}
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * A touch withdraws a queued completion message so the completion listener does not fire. It
	 * returns false, so the touch is not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (handler.hasMessages(1000)) {
			Log.d("BaiduVideoView", "cancel exit message.");
			handler.removeMessages(1000);
		}
		return false;
	}
	
}
