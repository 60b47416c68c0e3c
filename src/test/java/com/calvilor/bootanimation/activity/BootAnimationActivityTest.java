/*
 * Checks that pressing Back while the frames screen is still extracting from a slowly arriving
 * clip asks first, then finishes the screen and makes ffmpeg quit early. The clip's second half is
 * held back until the screen is destroyed. ffmpeg is tracked as any descendant process whose
 * command line names the pipe.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.calvilor.bootanimation.PhoneClock;
import com.calvilor.bootanimation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BootAnimationActivityTest {

    @Test
    public void leavingWhileExtractingAsksAndStopsFfmpeg() throws Exception {
        ActivityController<BootAnimationActivity> controller = Make.framesOfSlowClip();
        BootAnimationActivity frames = controller.get();
        // At least three frames means extraction is under way before Back is pressed.
        PhoneClock.until(() -> frames.extractedPaths.size() >= 3, 10000);
        String pipe = Make.movie("live.ts").getAbsolutePath();
        // ffmpeg must be on the pipe now, or the later check that it stopped would prove nothing.
        assertTrue(reading(pipe));
        frames.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(frames.getString(R.string.exit_from_extract_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(frames.isFinishing());
        controller.pause().stop().destroy();
        // the rest of the clip comes: ffmpeg, told to stop, ends without making its frames (left
        // running, it would make all 200)
        Make.halves.release();
        // Once the second half is released, this waits up to 20 s for no child process to name the
        // pipe.
        PhoneClock.until(() -> !reading(pipe), 20000);
        PhoneClock.run(1000);
        // Fewer than 150 of the 200 frames shows that ffmpeg quit rather than finishing.
        assertTrue(Make.extracted() < 150);
        assertNull(shadowOf(frames).getNextStartedActivity());
    }

    /** Whether a process of this test's (ffmpeg) has the file on its command line. */
    private static boolean reading(String file) {
        // A process whose command line cannot be read counts as an empty string and never matches.
        return ProcessHandle.current().descendants().anyMatch(p -> p.info().commandLine().orElse("").contains(file));
    }
}
