/*
 * Follows one 20 s clip through the whole making path. The cutter trims it, BootAnimationActivity
 * extracts frames, MakeBootAnimation zips them, and the launcher's local list then shows the
 * result. Each screen is built by hand from the intent the one before it started. PhoneClock
 * advances time until each stage's background work ends. The private helpers read view texts and
 * build touch events.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvilor.bootanimation.PhoneClock;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.Videos;
import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video cutter, and from it the whole way to a boot animation zip. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterActivityTest {

    @Test
    public void cutsTheChosenRangeAndBuildsTheAnimationFromIt() throws Exception {
        Activity launcher = Make.launch();
        VideoCutterActivity cutter = Make.cutter(Videos.make(Make.movie("clip.mp4"), 20)).get();
        // Before any change, the end time shows the full 20 s, formatted with a leading space.
        assertEquals(" 0:20", text(cutter, R.id.endTimeDetail));

        // 20 s is more than the policy's 15 s: the dialog offers to crop
        cutter.findViewById(R.id.do_cutter_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is formatted with the clip length and the 15 s cap; cancelling only closes
        // the dialog, with no cut.
        assertEquals(cutter.getString(R.string.duration_too_long, " 0:20", " 0:15"),
                text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        // a second a tap, and held down a second every repeat
        cutter.findViewById(R.id.startInc).performClick();
        cutter.findViewById(R.id.startInc).performClick();
        View endDec = cutter.findViewById(R.id.endDec);
        // Holding endDec repeats the step: from 0:20, three repeats reach 0:17, and the test
        // releases there.
        endDec.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        PhoneClock.until(() -> text(cutter, R.id.endTimeDetail).equals(" 0:17"), 5000);
        endDec.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // Runs 500 ms more after the release, to show that no repeat is still pending and moving
        // the end.
        PhoneClock.run(500);
        assertEquals(" 0:02", text(cutter, R.id.startTimeDetail));
        assertEquals(" 0:17", text(cutter, R.id.endTimeDetail));

        cutter.findViewById(R.id.do_cutter_button).performClick();
        // Waits for either a started screen or finishing, so that both outcomes of the cut end the
        // wait.
        PhoneClock.until(() -> shadowOf(cutter).peekNextStartedActivity() != null || cutter.isFinishing(), 10000);
        assertTrue(cutter.isFinishing());
        assertEquals("100%", text(cutter, R.id.cut_image_progress_percent));
        // the cut reaches the chosen end: from a second before the start, a second longer
        // (ffprobe reads it, for the frames screen too)
        File cut = new File(AppPaths.VIDEO_CUTTER_DIR + "video_cutter_clip.mp4");
        // The cut runs from 0:01 to 0:17, 16 s, not the 15 s between the chosen points. Checking
        // at least 15900 ms allows for the decoder's rounding.
        assertTrue(Videos.decode(cut) >= 15900);
        Intent extract = Make.started(cutter, BootAnimationActivity.class.getName());
        // The cut file's absolute path goes to the frames screen as video_path.
        assertEquals(cut.getAbsolutePath(), extract.getStringExtra("video_path"));

        // the frames: 10 a second of 16 s, stopped at the cap of 150
        Activity frames = Robolectric.buildActivity(BootAnimationActivity.class, extract).setup().get();
        // Extraction at 10 a second for 16 s would give 160 frames, more than the cap of 150, so
        // the animate_more toast is expected.
        PhoneClock.until(() -> shadowOf(frames).peekNextStartedActivity() != null, 20000);
        assertTrue(ShadowToast.showedToast(frames.getString(R.string.animate_more)));
        // the frames written before ffmpeg stopped, all picked
        String[] picked = text(frames, R.id.make_image_progress_number).split("/");
        int count = Integer.parseInt(picked[0]);
        assertEquals(picked[1], picked[0]);
        // ffmpeg is stopped at the cap, so the count may fall one short of 150.
        assertTrue(count >= 149);
        Intent make = shadowOf(frames).getNextStartedActivity();
        assertEquals(MakeBootAnimation.class.getName(), make.getComponent().getClassName());

        Activity builder = Robolectric.buildActivity(MakeBootAnimation.class, make).setup().get();
        PhoneClock.until(() -> shadowOf(builder).peekNextStartedActivity() != null, 30000);
        Intent preview = shadowOf(builder).getNextStartedActivity();
        String zipPath = AppPaths.ZIP_DIR + "video_cutter_clip.zip";
        assertEquals(zipPath, preview.getStringExtra("animation_path"));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipPath)) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
            // The desc.txt shows 320x470 at 10 frames a second; folder1 plays once and folder2
            // loops (count 0).
            assertEquals("320 470 10\np 1 0 folder1\np 0 0 folder2\n",
                    new String(zip.getInputStream(zip.getEntry("desc.txt")).readAllBytes()));
        }
        // The first 59 frames go to folder1 and the rest to folder2; with 150 frames, folder2
        // holds 91.
        assertEquals(59, names.stream().filter(name -> name.startsWith("folder1/")).count());
        assertEquals(count - 59, names.stream().filter(name -> name.startsWith("folder2/")).count());
        assertTrue(names.contains("folder2/1280 720 18_00149.jpg"));
        // A preview picture is written beside the zip under the same base name.
        assertTrue(new File(AppPaths.ZIP_DIR + "video_cutter_clip.jpg").isFile());

        // the new animation is in the local list
        PhoneClock.until(() -> allTexts(launcher.getWindow().getDecorView()).contains("video_cutter_clip"), 10000);
    }

    private static MotionEvent touch(int action) {
        // Down time and event time are both "now"; the point (5, 5) falls inside the button.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the views, shown or not (the local list is on a page not in view). */
    private static List<String> allTexts(View view) {
        // Walks the tree depth-first and collects text from visible and hidden views alike,
        // because the local list sits on a page that is not in view.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(allTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
