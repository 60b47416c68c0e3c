/*
 * Lets the user choose a time range of the video named by the "video_path" extra and cut that
 * range out with FfmpegManager. The range is held in cutStart and cutEnd, in milliseconds. Three
 * things edit it: the RangeSliderView on a 0 to 2000 scale, four step buttons that move a bound by
 * 1000 ms, and onPrepared, which fills in defaults. After each edit, clampCutRange keeps the range
 * at least 1 s long where the video allows it, syncRangeToSlider moves the thumbs and
 * updateTimeLabels redraws the text. Cutting for an animation goes through checkCutDuration and
 * then cutVideo, and openBootAnimation later hands the output to BootAnimationActivity; the save
 * menu item cuts to a separate file with its own padding.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.widget.RepeatingImageButton;
import com.calvilor.bootanimation.widget.SlidingDrawer;

import java.io.File;

public class VideoCutterActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, com.calvilor.bootanimation.widget.DrawerOpenListener,
        com.calvilor.bootanimation.widget.DrawerCloseListener, com.calvilor.bootanimation.widget.RangeSliderListener {
    // 剪切后视频的保存路径
    final String getCutFilePath() {
        // Builds VIDEO_CUTTER_DIR + "video_cutter_" + the source file's last name segment, with no
        // separator inserted. For example, /sdcard/clip.mp4 gives VIDEO_CUTTER_DIR followed by
        // video_cutter_clip.mp4. The same source therefore always maps to the same output path.
        StringBuilder savePath = new StringBuilder();
        savePath.append(AppPaths.VIDEO_CUTTER_DIR);
        savePath.append("video_cutter_");

        String videoName = getVideoFileName();
        savePath.append(videoName);

        return savePath.toString();
    }

    ImageButton playButton;
    com.calvilor.bootanimation.video.BaiduVideoView videoView;

    private TextView nameText;
    private TextView pathText;
    private TextView durationText;
    private TextView playDurationText;
    TextView currentPosText;
    private TextView cutDurationText;
    private TextView cutCurrentPosText;
    private TextView startTimeText;
    private TextView endTimeText;
    private RepeatingImageButton startIncButton;
    private RepeatingImageButton startDecButton;
    private RepeatingImageButton endIncButton;
    private RepeatingImageButton endDecButton;
    private Button cutButton;
    private ImageView hintImage;

    /**
     * The max is set to the video length in ms in onPrepared, so progress is a playback position
     * in ms.
     */
    SeekBar seekBar;
    /**
     * Thumb positions run from 0 to 2000 across the whole video, whatever its length.
     */
    private com.calvilor.bootanimation.widget.RangeSliderView rangeSeekBar;

    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
     * this screen is in front.
     */
    private PowerManager.WakeLock wakeLock;

    // 剪切面板
    SlidingDrawer slidingDrawer;

    // 进度面板
    TextView progressTitleText;
    TextView videoTitleText;
    // 百分比出现的文字
    TextView progressPercentText;
    // 进度数字
    TextView progressNumberText;
    // 建议剪切时长
    private TextView suggestDurationText;
    ProgressBar progressBar;
    /**
     * Set only when a cut starts; onDestroy treats a non-null value as a cut that may still be
     * running.
     */
    private com.calvilor.bootanimation.video.FfmpegManager videoCutter;
    /**
     * Set by the preview menu item and cleared by stopPreviewing.
     */
    boolean previewing = false;
    /**
     * Set when the result is handed to BootAnimationActivity, so that onDestroy leaves the cutter
     * alone.
     */
    boolean finishing = false;
    /**
     * Video length in ms as reported by the player. It is raised to 1 when zero, so the range math
     * never divides by zero.
     */
    private int videoDuration = 0;
    /**
     * Range bounds in ms. A value of 0 counts as unset, and onPrepared fills it from the player.
     */
    private int cutStart = 0;
    int cutEnd = 0;

    /**
     * Playback position taken in onPause and restored in onResume when it is above 0.
     */
    private int savedPosition = 0;
    private String videoPath = "";

    /**
     * Replaced in onCreate by a handler on the main looper before anything is posted to it.
     */
    Handler handler = new Handler();

    /**
     * Repeat listeners for the four step buttons, attached in onCreate alongside this activity as
     * their click listener.
     */
    private CutterTouchListenerA endDecListener = new CutterTouchListenerA(this, (byte) 0);

    private CutterTouchListenerB endIncListener = new CutterTouchListenerB(this, (byte) 0);

    private CutterTouchListenerC startIncListener = new CutterTouchListenerC(this, (byte) 0);

    private CutterTouchListenerD startDecListener = new CutterTouchListenerD(this, (byte) 0);

    /**
     * Posted in onCreate and removed in onDestroy.
     */
    PreviewProgressRunnable progressTicker = new PreviewProgressRunnable(this, (byte) 0);

    /**
     * Posted once a range drag ends and the player has been sought to cutStart.
     */
    private Runnable positionUpdater = new CutterInitRunnable(this);

    private void clampCutRange() {

        // Keeps the range at least 1000 ms long by pulling the start back first, then pushing the
        // end forward if the start hit 0. For example, 3000..3500 becomes 2500..3500, and 0..400
        // becomes 0..1000, or 0..800 for an 800 ms video, the one case that stays under 1 s. A
        // toast reports every adjustment.
        if (cutEnd - cutStart < 1000) {
            cutStart = Math.max(cutEnd - 1000, 0);
            if (cutEnd - cutStart < 1000) {
                cutEnd = Math.min(cutStart + 1000, videoDuration);
            }
            Toast.makeText(this, R.string.clamp_cut_value, Toast.LENGTH_SHORT).show();
        }
    }

    final void syncRangeToSlider() {
        if (rangeSeekBar != null) {
            if (videoDuration == 0) {
                videoDuration = 1;
            }
            // Maps ms to the 0..2000 slider scale; for example, 15000 ms of a 60000 ms video gives
            // 500. The long cast stops cutStart * 2000 from overflowing int above about 1073741
            // ms.
            int progressStart = (int) ((long) cutStart * 2000 / videoDuration);
            rangeSeekBar.setLowerPosition(progressStart);
            int progressEnd = (int) ((long) cutEnd * 2000 / videoDuration);
            rangeSeekBar.setUpperPosition(progressEnd);
        }
    }

    /**
     * cutDurationText shows cutEnd itself, not the length of the range.
     */
    final void updateTimeLabels() {
        startTimeText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(cutStart));
        endTimeText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(cutEnd));
        cutCurrentPosText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(cutStart));
        cutDurationText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(cutEnd));
    }

    private void checkCutDuration() {
        // Both policy arrays hold seconds and are indexed by the cut policy chosen in AppSettings,
        // so each array needs an entry at that index.
        int[] minCutDuration = getResources().getIntArray(R.array.video_cut_policy_min_value);
        int[] maxCutDuration = getResources().getIntArray(R.array.video_cut_policy_value);

        // Length in whole seconds, truncated: 12999 ms counts as 12, so a range slightly over the
        // maximum still passes.
        int currentValue = (cutEnd - cutStart) / 1000;

        int maxDuration = maxCutDuration[com.calvilor.bootanimation.settings.AppSettings.getInstance(this).getCutPolicyIndex()];
        int minDuration = minCutDuration[com.calvilor.bootanimation.settings.AppSettings.getInstance(this).getCutPolicyIndex()];
        String maxDurationString = com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(maxDuration * 1000);
        String minDuratioString = com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(minDuration * 1000);
        // Too long: nothing is cut here, and what follows depends on the dialog's button and key
        // listeners.
        if (currentValue > maxDuration) {
            String cutDuration = com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(cutEnd - cutStart);
            String message = getString(R.string.duration_too_long, cutDuration, maxDurationString);

            final com.calvilor.bootanimation.widget.TitleMessageDialog alert = new com.calvilor.bootanimation.widget.TitleMessageDialog(this);
            alert.setTitle(getString(R.string.make_image));
            alert.setMessage(message);

            alert.setOkListener(new CutterConfirmClickListener(this, alert));
            alert.setCancelListener(new com.calvilor.bootanimation.activity.CutterDismissClickListener(this, alert));
            alert.setOnKeyListener(new CutterBackKeyListener(this));

            alert.setOkText(getString(R.string.animate_on));
            alert.setCancelText(getString(R.string.crop_video));

            // Neither dialog closes on an outside touch or through the system cancel path, so it
            // closes only through its buttons or its key listener.
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);

            alert.show();
        } else if (currentValue < minDuration) {
            String message = getString(R.string.animate_lenght_too_short, minDuratioString, Integer.valueOf(150));
            final com.calvilor.bootanimation.widget.TitleMessageDialog alert = new com.calvilor.bootanimation.widget.TitleMessageDialog(this);
            alert.setTitle(getString(R.string.animate_dialog_title));
            alert.setMessage(message);

            alert.setOkListener(new CutterCancelClickListener(this, alert));
            alert.setCancelListener(new com.calvilor.bootanimation.activity.CutterDialogDismissListener(this, alert));
            alert.setOnKeyListener(new CutterDialogBackKeyListener(this));

            alert.setOkText(getString(R.string.animate_on));
            alert.setCancelText(getString(R.string.cancel));

            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.show();
        } else {
            // Within the policy limits the cut starts at once, with no dialog.
            cutVideo();
        }
    }

    /**
     * Start and duration go to the cutter in whole seconds. Start is moved back one second when it
     * is over 1 s, and the cut is one second longer then, so it still reaches the chosen end.
     * Example: 5400..12000 gives start 4 and duration 7. 1500..4000 gives start 1 and duration 2.
     */
    final void cutVideo() {
        // Any earlier output of the same source is deleted before the cutter writes a new one.
        String cutFilePath = getCutFilePath();
        File cutFile = new File(cutFilePath);
        if (cutFile.exists()) {
            cutFile.delete();
        }

        // Kept in the field so onDestroy can cancel this cut.
        videoCutter = com.calvilor.bootanimation.video.FfmpegManager.getInstance(getApplicationContext());
        int start = cutStart / 1000;
        int duration = (cutEnd - cutStart) / 1000;
        if (start > 1) {
            start = start - 1; // 多剪切一秒
            duration = duration + 1;
        }

        // The progress listener receives the padded duration in seconds.
        videoCutter.cutVideo(this, videoPath, cutFilePath, start, duration, new com.calvilor.bootanimation.activity.CutProgressListener(this, duration));
    }

    /**
     * Gives other classes static access to the flag; it clears previewing and always returns
     * false.
     */
    static boolean stopPreviewing(VideoCutterActivity activity) {
        activity.previewing = false;
        return false;
    }

    final String getVideoFileName() {
        // With no separator, lastIndexOf returns -1 and the whole path is returned; /a/b/clip.mp4
        // gives clip.mp4.
        int nameIndex = videoPath.lastIndexOf(File.separatorChar);
        String videoName = videoPath.substring(nameIndex + 1);
        return videoName;
    }

    // 用剪切后的视频打开开机动画制作页面
    static void openBootAnimation(VideoCutterActivity activity) {
        if (activity.getCutFilePath() != null) {
            Intent intent = new Intent();
            intent.setClass(activity, BootAnimationActivity.class);
            intent.putExtra("video_path", activity.getCutFilePath());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // finishing is set before finish, so onDestroy does not cancel the cutter whose output
            // BootAnimationActivity receives.
            activity.finishing = true;
            activity.finish();
        }
    }

    @Override
    public final void onOpen() {
        // The arrow points up while the drawer is open and down once it closes.
        hintImage.setImageResource(R.drawable.ic_bootanimation_arrow_up);

    }

    @Override
    public final void onClose() {
        hintImage.setImageResource(R.drawable.ic_bootanimation_arrow_down);
    }

    @Override
    public final void onRangeChanged(com.calvilor.bootanimation.widget.RangeSliderView rangeSlider, int minThumbValue, int maxThumbValue) {
        // Converts slider positions back to ms; for a 60000 ms video, thumbs at 500 and 1500 give
        // 15000..45000. The long cast keeps the product inside the range of a long.
        cutStart = (int) ((long) videoDuration * minThumbValue / 2000);
        cutEnd = (int) ((long) videoDuration * maxThumbValue / 2000);

        updateTimeLabels();

        // During a drag only the labels follow the thumbs. Clamping, seeking and the position
        // updater wait until the touch ends, so the player is not sought on every move.
        if (rangeSlider.isTouchFinished()) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.video_cutter_pause_btn);

            }
            clampCutRange();
            syncRangeToSlider();
            updateTimeLabels();
            currentPosText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(cutStart));
            seekBar.setProgress(cutStart);
            videoView.seekTo(cutStart);
            handler.post(positionUpdater);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cutter_video_play_btn:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.video_cutter_pause_btn);
                } else {
                    videoView.start();
                    playButton.setImageResource(R.drawable.video_cutter_play_btn);
                }
                break;
            case R.id.startInc:
                // The start may move only while at least 1000 ms remain before the end. Landing
                // exactly on the end, as when 9000..10000 becomes 10000..10000, is undone by
                // clampCutRange back to 9000, with a toast.
                if (cutStart <= cutEnd - 1000) {
                    cutStart = cutStart + 1000;

                    clampCutRange();
                    syncRangeToSlider();
                    updateTimeLabels();
                }
                break;
            case R.id.startDec:
                if (cutStart >= 1000) {
                    cutStart = cutStart - 1000;

                    clampCutRange();
                    syncRangeToSlider();
                    updateTimeLabels();
                }
                break;
            case R.id.endInc:
                // The end may grow only while a full second remains before videoDuration, so it
                // never passes the video length.
                if (cutEnd <= videoDuration - 1000) {
                    cutEnd = cutEnd + 1000;

                    clampCutRange();
                    syncRangeToSlider();
                    updateTimeLabels();
                }
                break;
            case R.id.endDec:
                // Lowering the end onto the start makes clampCutRange move the start back instead,
                // so 9000..10000 becomes 8000..9000.
                if (cutEnd >= (cutStart + 1000)) {
                    cutEnd = cutEnd - 1000;

                    clampCutRange();
                    syncRangeToSlider();
                    updateTimeLabels();
                }
                break;
            case R.id.do_cutter_button:
                StatService.onEvent(this, "makeAnim_video_cut_click", "makeAnim_video_cut_click");
                com.calvilor.bootanimation.util.UbcReporter.submitEvent(this, (byte) 3);
                // checkCutDuration may start cutVideo before the pause below runs.
                checkCutDuration();
                videoView.pause();
                playButton.setImageResource(R.drawable.video_cutter_pause_btn);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (seekBar != null) {
            seekBar.setProgress(seekBar.getMax());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.video_cutter_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_video_cut);

        ImageView abBackIcon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView abTitle = (TextView) findViewById(R.id.ab_title);
        abTitle.setText(R.string.video_cut_ringtone_clip);
        abBackIcon.setVisibility(View.VISIBLE);
        abBackIcon.setOnClickListener(new com.calvilor.bootanimation.activity.CutterFinishClickListener(this));

        nameText = (TextView) findViewById(R.id.cutter_video_Name);
        pathText = (TextView) findViewById(R.id.cutter_video_path);
        durationText = (TextView) findViewById(R.id.cutter_video_duration);
        videoView = (com.calvilor.bootanimation.video.BaiduVideoView) findViewById(R.id.cutter_video_play_view);
        playDurationText = (TextView) findViewById(R.id.cutter_video_play_duration);
        currentPosText = (TextView) findViewById(R.id.cutter_video_current_pos);
        cutDurationText = (TextView) findViewById(R.id.cutter_video_play_cutter_duration);
        cutCurrentPosText = (TextView) findViewById(R.id.cutter_video_cutter_current_pos);

        seekBar = (SeekBar) findViewById(R.id.cutter_video_playBar);
        seekBar.setOnSeekBarChangeListener(this);

        playButton = (ImageButton) findViewById(R.id.cutter_video_play_btn);
        playButton.setOnClickListener(this);
        cutButton = (Button) findViewById(R.id.do_cutter_button);
        cutButton.setOnClickListener(this);

        // The range slider is built in code, placed into the cutSeekBar container from the layout,
        // and given this activity as its listener.
        rangeSeekBar = new com.calvilor.bootanimation.widget.RangeSliderView(this);
        ViewGroup rangeGroup = (ViewGroup) findViewById(R.id.cutSeekBar);
        if (rangeGroup != null && rangeSeekBar != null) {
            rangeGroup.addView(rangeSeekBar);
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.setListener(this);
            rangeSeekBar.markPending();
        }

        startTimeText = (TextView) findViewById(R.id.startTimeDetail);
        endTimeText = (TextView) findViewById(R.id.endTimeDetail);
        startIncButton = (RepeatingImageButton) findViewById(R.id.startInc);
        startIncButton.setOnClickListener(this);
        startIncButton.setRepeatListener(startIncListener);
        startDecButton = (RepeatingImageButton) findViewById(R.id.startDec);
        startDecButton.setOnClickListener(this);
        startDecButton.setRepeatListener(startDecListener);
        endIncButton = (RepeatingImageButton) findViewById(R.id.endInc);
        endIncButton.setOnClickListener(this);
        endIncButton.setRepeatListener(endIncListener);
        endDecButton = (RepeatingImageButton) findViewById(R.id.endDec);
        endDecButton.setOnClickListener(this);
        endDecButton.setRepeatListener(endDecListener);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.cut_slidingdrawer);
        slidingDrawer.setOnDrawerOpenListener((com.calvilor.bootanimation.widget.DrawerOpenListener) this);
        slidingDrawer.setOnDrawerCloseListener((com.calvilor.bootanimation.widget.DrawerCloseListener) this);

        progressTitleText = (TextView) findViewById(R.id.cut_progress_title);
        videoTitleText = (TextView) findViewById(R.id.cut_image_video_title);
        progressPercentText = (TextView) findViewById(R.id.cut_image_progress_percent);
        progressNumberText = (TextView) findViewById(R.id.cut_image_progress_number);
        suggestDurationText = (TextView) findViewById(R.id.cutter_suggest_duration);
        progressBar = (ProgressBar) findViewById(R.id.cut_image_progress);
        hintImage = (ImageView) findViewById(R.id.cut_image_hint);

        // 获取建议剪切长度
        int[] maxCutSize = getResources().getIntArray(R.array.video_cut_policy_value);
        // The suggested length is the maximum for the current cut policy; it is stored in seconds
        // and formatted from ms.
        int size = maxCutSize[com.calvilor.bootanimation.settings.AppSettings.getInstance(this).getCutPolicyIndex()];
        String duration = com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(size * 1000);
        suggestDurationText.setText(duration + ")");
        finishing = false;
        // Swapped for a main-looper handler before progressTicker is posted, so work posted to it
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // FULL_WAKE_LOCK keeps the screen on at full brightness, and ON_AFTER_RELEASE keeps it on
        // briefly after release.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
                "VideoCutterActivity");

        // Without extras, videoPath keeps its initial empty string.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            videoPath = bundle.getString("video_path");
        }

        String filePath = videoPath;
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setVideoUri(Uri.fromFile(new File(videoPath)));
        // Playback starts at once; the duration and the default range arrive later in onPrepared.
        videoView.start();
        
        handler.post(progressTicker);
        String name = getVideoFileName();
        nameText.setText(name);
        pathText.setText(AppPaths.VIDEO_CUTTER_DIR);

        // The volume keys adjust the music stream used for playback here.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.make_video_cutter_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoCutter != null) {
            // A cut in progress is cancelled unless the activity is closing to hand its output to
            // BootAnimationActivity.
            if (!finishing) {
                videoCutter.forceCancel(this);
            }
        }

        // Stops the ticker from running against a destroyed activity.
        handler.removeCallbacks(progressTicker);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // While the activity is finishing, menu selections are consumed and ignored.
        if (isFinishing()) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.video_cutter_preview:
                // Preview starts playback if it is paused, then seeks to cutStart.
                previewing = true;

                if (!videoView.isPlaying()) {
                    videoView.start();
                }
                videoView.seekTo(cutStart);
                playButton.setImageResource(R.drawable.video_cutter_play_btn);

                break;
            case R.id.video_cutter_save:
                StringBuilder sb = new StringBuilder();
                sb.append(AppPaths.VIDEO_CUTTER_DIR);
                sb.append("video_cutter_save_");
                sb.append(getVideoFileName());

                String cutFilePath = sb.toString();
                File cutFile = new File(cutFilePath);
                if (cutFile.exists()) {
                    cutFile.delete();
                }

                videoCutter = com.calvilor.bootanimation.video.FfmpegManager.getInstance(getApplicationContext());
                // 优化剪切，提前一秒，拖后一秒
                int cutOffset = 1000;
                int start = cutStart / 1000;
                if (start >= 2) {
                    start = start - 1; // 从内部往前剪一秒
                }
                int length = cutEnd - cutStart;
                if ((length + cutOffset) < videoDuration) {
                    length += cutOffset;
                }
                int duration = length / 1000;

                // Unlike cutVideo, this writes to a video_cutter_save_ file and reports progress
                // through a CutDelayedProgressListener.
                videoCutter.cutVideo(this, videoPath, cutFilePath, start, duration,
                        new CutDelayedProgressListener(this, duration));
                videoView.pause();
                playButton.setImageResource(R.drawable.video_cutter_pause_btn);
                break;
            case R.id.video_cutter_animate:
                checkCutDuration();
                videoView.pause();
                playButton.setImageResource(R.drawable.video_cutter_pause_btn);
                break;

            case android.R.id.home:
                finish();
                return true;

        }
        // Handled and unhandled items alike reach the superclass options handler, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the wake lock only when it is held, matching the acquire in onResume.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        // The position is saved before pausing so that onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        this.videoView.pause();
        playButton.setImageResource(R.drawable.video_cutter_pause_btn);
        com.baidu.mobstat.StatService.onPause(this); // 百度统计
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        videoDuration = videoView.getDuration();

        // Only unset bounds receive defaults, so a range chosen before a later prepare is kept.
        if (cutStart == 0) {
            cutStart = videoView.getCurrentPosition();
        }
        if (cutEnd == 0) {
            cutEnd = videoDuration;
        }

        durationText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(videoDuration));
        playDurationText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(videoDuration));
        cutDurationText.setText(com.calvilor.bootanimation.util.BootAnimUtils.formatDuration(videoDuration));
        seekBar.setMax(videoDuration);
        playButton.setImageResource(R.drawable.video_cutter_play_btn);

        if (videoDuration == 0) {
            videoDuration = 1;
        }

        // Start positions of 1000 ms or less are not sought, so playback stays where it is.
        if (cutStart > 1000) {
            videoView.seekTo(cutStart);
        }

        updateTimeLabels();

        syncRangeToSlider();
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        // Restarts a video that is not playing and jumps to the position saved in onPause, if
        // there is one.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
            if (savedPosition > 0) {
                videoView.seekTo(savedPosition);
            }
        }

        com.baidu.mobstat.StatService.onResume(this); // 百度统计
    }

    @Override
    public void onStart() {
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Audio focus is requested with no listener, so focus changes are not reported here;
        // onStop abandons it with the same null listener.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.stopPlayback();

        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is already in ms because the bar's max equals the duration, so it goes straight
        // to seekTo.
        videoView.seekTo(seekBar.getProgress());
    }
};
