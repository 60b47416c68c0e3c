/*
 * Gives the frames screen a text file named like an mp4 and expects the unsupported-extraction
 * toast. After that, Back finishes at once, with no question and no next screen.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvilor.bootanimation.PhoneClock;
import com.calvilor.bootanimation.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtractUnsupportedRunnableTest {

    @Test
    public void aFileFfmpegCannotReadIsNotSupported() throws Exception {
        // LauncherActivity runs first so the work folders exist before the frames screen opens.
        Make.launch();
        File notVideo = Make.movie("notes.mp4");
        // writeString does not create parent folders, so the Movies folder is made first.
        notVideo.getParentFile().mkdirs();
        Files.writeString(notVideo.toPath(), "not a video");
        BootAnimationActivity frames = Make.frames(notVideo).get();
        PhoneClock.until(() -> ShadowToast.showedToast(frames.getString(R.string.extract_no_support)), 10000);
        // nothing is built, and Back leaves without asking
        frames.onBackPressed();
        assertTrue(frames.isFinishing());
        assertNull(shadowOf(frames).getNextStartedActivity());
    }
}
