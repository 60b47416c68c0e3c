package com.calvilor.bootanimation.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.calvilor.bootanimation.PhoneClock;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.Videos;
import com.calvilor.bootanimation.video.BaiduVideoView;

import java.io.File;
import java.util.concurrent.Semaphore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps the make tests share. Each test class holds one test: FfmpegManager and AppPaths keep
 * the first app's files directory and storage for the life of the JVM, as they do for a process.
 */
final class Make {

    /** The halves of the clip that framesOfSlowClip() feeds to ffmpeg. */
    static Semaphore halves;

    private Make() {
    }

    /** The app as started (LauncherActivity makes the work folders), with its stand-ins. */
    static Activity launch() throws Exception {
        StandIns.install();
        PhoneClock.start();
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    static File movie(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
    }

    /** The video cutter on this clip, playing it once its surface is there. */
    static ActivityController<VideoCutterActivity> cutter(File clip) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutterActivity.class)
                .putExtra("video_path", clip.getAbsolutePath());
        ActivityController<VideoCutterActivity> controller =
                Robolectric.buildActivity(VideoCutterActivity.class, intent).setup();
        Videos.showSurface((BaiduVideoView) controller.get().findViewById(R.id.cutter_video_play_view));
        PhoneClock.run(100);
        return controller;
    }

    /** The frames screen on this video. */
    static ActivityController<BootAnimationActivity> frames(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BootAnimationActivity.class)
                .putExtra("video_path", video.getAbsolutePath());
        return Robolectric.buildActivity(BootAnimationActivity.class, intent).setup();
    }

    /**
     * The frames screen on a 20 s clip that comes in slowly: its first half once the screen
     * watches for frames, the second when halves is released.
     */
    static ActivityController<BootAnimationActivity> framesOfSlowClip() throws Exception {
        launch();
        File pipe = movie("live.ts");
        halves = Videos.stream(Videos.make(movie("clip.ts"), 20), pipe);
        ActivityController<BootAnimationActivity> controller = frames(pipe);
        halves.release();
        return controller;
    }

    /** The activity that the app asked for last with this action or class, or null. */
    static Intent started(Activity from, String actionOrClass) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(intent.getAction()) || intent.getComponent() != null
                    && actionOrClass.equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    static int extracted() {
        return new File(com.calvilor.bootanimation.util.AppPaths.EXTRACT_IMAGE_DIR)
                .list((dir, name) -> name.endsWith(".jpg")).length;
    }
}
