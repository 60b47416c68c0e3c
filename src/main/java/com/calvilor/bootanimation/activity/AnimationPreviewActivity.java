/*
 * Previews an animation file on a SurfaceView and offers play, share and apply buttons. onCreate
 * parses the file with AnimationParser and starts a FrameLoaderThread; startPlayback, called from
 * surfaceCreated and from play clicks, starts a FrameDrawThread. Both threads are built with this
 * activity, which holds frameQueue, frameLock with its frameReady and frameConsumed conditions,
 * and the paused flag. onPause sets paused, signals both conditions and joins both threads, so the
 * main thread waits until they end.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.AnimationParser;
import com.calvilor.bootanimation.widget.ShareBootAnimDialog;
import com.calvilor.bootanimation.widget.UploadResultCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description 软件内查看自定义开机动画配置文件的效果
 */
public class AnimationPreviewActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener {

    private static final String TAG = AnimationPreviewActivity.class.getSimpleName();

    // maximum frames cached
    private final int   maxQueueSize = 10;
    // description of different states
    private final int   STATE_IDLE    = 0;
    private final int   STATE_LOADING = 1;
    private final int   STATE_PLAYING = 2;
    private final int   STATE_PAUSED  = 3;
    private final int   STATE_DONE    = 4;
    // controller
    ImageButton playButton;
    Button setAsButton;
    Button shareButton;
    private ShareBootAnimDialog shareDialog;
    private String animationPath;

    /* singleton producer and consumer for preview generation*/
    private FrameDrawThread playbackThread;
    FrameLoaderThread previewWorker;

    /* frame queue shared by producer and consumer, guarded by a lock and two conditions*/
    Queue frameQueue;
    /**
     * Created in onCreate; onPause locks it and signals each condition in turn to wake a thread
     * blocked on that condition.
     */
    Lock frameLock;
    Condition frameReady;
    Condition frameConsumed;

    AnimationParser parser;

    /**
     * Defaults to STATE_IDLE; startPlayback sets STATE_LOADING and onPause sets STATE_PAUSED.
     */
    int state;
    /**
     * Set in onPause and cleared in onResume and onCreate.
     */
    boolean paused;
    /**
     * Set true only by a play click.
     */
    boolean playing;

    // the surface view to be drawn on
    SurfaceView previewSurface;

    Activity activity;
    ProgressDialog progressDialog;

    /**
     * Wall-clock milliseconds at which startPlayback last launched playback.
     */
    long startTime = 0;

    Handler handler = new PreviewMessageHandler(this);

    /**
     * Does nothing while an earlier draw thread is still running. Otherwise it
     * marks the state as loading, posts message 4, and records the start time. It then joins any
     * earlier draw thread before starting a new one, so only one consumer reads the queue. The
     * join blocks the calling thread.
     */
    private void startPlayback() {
        if (playbackThread != null && playbackThread.isAlive()) {
            return;
        }
        state = STATE_LOADING;
        handler.sendEmptyMessage(4);
        startTime = System.currentTimeMillis();
        if (playbackThread != null) {
            try {
                playbackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        playbackThread = new FrameDrawThread(this);
        playbackThread.start();
    }

    /**
     * Passed to every ShareBootAnimDialog this activity creates.
     */
    UploadResultCallback shareCallback = new PreviewShareListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_controller:
                // Play clicks in STATE_LOADING or STATE_DONE match no case and have no effect.
                switch (state) {
                    case STATE_IDLE:
                    case STATE_PLAYING:
                    case STATE_PAUSED:
                        // click to play
                        StatService.onEvent(activity, "privew_activity_play_click", "privew_activity_play_click");
                        playing = true;
                        // Returns at once if a draw thread is still alive, so repeated clicks do
                        // not start a second consumer.
                        startPlayback();
                        break;
                }
                break;
            case R.id.button_share:
                File anim = new File(animationPath);
                if (!anim.exists()) {
                    Toast.makeText(activity, R.string.sharebootaim_no_exist, Toast.LENGTH_LONG).show();
                    break;
                }
                // 20 MB
                if (anim.length() > 20971520L) {
                    Toast.makeText(activity, R.string.boot_anim_too_large, Toast.LENGTH_LONG).show();
                    break;
                }
                StatService.onEvent(activity, "privew_activity_share_click", "privew_activity_share_click");
                // Each accepted share click builds a new dialog and replaces the shareDialog
                // reference.
                shareDialog = new ShareBootAnimDialog(activity, animationPath, shareCallback);
                shareDialog.show();
                break;
            case R.id.button_setas:
                StatService.onEvent(activity, "privew_activity_setas_click", "privew_activity_setas_click");
                // Applies the animation in the background, giving the task the path as its single
                // parameter.
                new ApplyLocalAnimationTask(this, (byte) 0).execute(animationPath);
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it. The
        // back area, title and right icon looked up below live in the actionbar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.preview_ainm);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar);
        
        ImageView backIcon =  (ImageView) findViewById(R.id.ab_back_icon);
        TextView titleView  = (TextView) findViewById(R.id.ab_title);
        ImageView rightIcon = (ImageView) findViewById(R.id.ab_right_btn);
        
        backIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new PreviewFinishClickListener(this));
        titleView.setText(R.string.flash_reboot_anim_preview);
        rightIcon.setVisibility(View.GONE);

        playButton = (ImageButton) findViewById(R.id.button_controller);
        previewSurface = (SurfaceView) findViewById(R.id.preview_surface);
        previewSurface.getHolder().addCallback(this);
        playButton.setOnClickListener(this);
        playButton.setEnabled(false);
        playButton.setImageResource(R.color.transparent);

        // The queue, lock and conditions are created before the loader thread starts at the end of
        // onCreate, and before surfaceCreated can start a draw thread.
        frameQueue = new LinkedList();
        paused = false;

        frameLock = new ReentrantLock();
        frameReady = frameLock.newCondition();
        frameConsumed = frameLock.newCondition();

        // add listener for control view
        setAsButton = (Button) findViewById(R.id.button_setas);
        setAsButton.setOnClickListener(this);

        shareButton = (Button) findViewById(R.id.button_share);
        shareButton.setOnClickListener(this);

        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
        }
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        animationPath = intent.getStringExtra("animation_path");
        // A sibling file with the .shared suffix, for example boot.zip.shared beside boot.zip,
        // marks the animation as already shared, so the share button is relabelled and disabled.
        if (new File(animationPath + ".shared").exists()){
            shareButton.setText(R.string.privew_ainm_shared);
            shareButton.setEnabled(false);
        }
        // The parser is given the screen size in pixels read above.
        parser = new AnimationParser(animationPath, screenWidth, screenHeight);

        // The parse result is only logged; the loader thread starts whether it is true or false.
        boolean ret = parser.parse();
        Log.v(TAG, "parser ret = " + ret);
        previewWorker = new FrameLoaderThread(this);
        previewWorker.start();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (frameQueue != null) {
            // Drops any frames left in the queue; by now onPause has joined both threads.
            frameQueue.clear();
        }

    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        // eliminate the chance of producer waiting on full queue
        frameLock.lock();
        frameReady.signalAll();
        frameLock.unlock();

        // make sure producer finishs
        try {
            // join has no timeout, so onPause blocks the main thread until the loader thread ends;
            // an interrupt is only logged.
            previewWorker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        /** eliminate the chance of consumer waiting on empty queue*/
        frameLock.lock();
        frameConsumed.signalAll();
        frameLock.unlock();

        try {
            // If no draw thread was ever started, playbackThread is null and the general catch
            // absorbs the NullPointerException.
            playbackThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // STATE_PAUSED lets a later play click start playback again.
        state = STATE_PAUSED;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        // Only clears the flag; playback starts again through surfaceCreated or a play click.
        paused = false;
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Playback starts automatically once the surface exists, without a click.
        startPlayback();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
