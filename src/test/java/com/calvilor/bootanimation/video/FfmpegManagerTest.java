/*
 * Runs FfmpegManager.cutVideo on a three-second clip made by Videos while the default locale is
 * German, collecting each progress value passed to the callback. PhoneClock.until waits until
 * success or failure sets the flag, and the last progress value must be 100. The earlier default
 * locale is restored in finally, so later tests keep it.
 */
package com.calvilor.bootanimation.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.calvilor.bootanimation.PhoneClock;
import com.calvilor.bootanimation.Videos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video cut as the cutter screen runs it, reporting to a callback of the test's. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegManagerTest {

    /** On a phone whose language writes a decimal comma, the cut's progress is still read to the end. */
    @Test
    public void cutProgressIsReadWhereTheDecimalIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes 1.5 as 1,5, which does not parse as a plain decimal number.
        Locale.setDefault(Locale.GERMANY);
        try {
            Context app = RuntimeEnvironment.getApplication();
            File clip = Videos.make(new File(Environment.getExternalStorageDirectory(), "Movies/comma.mp4"), 3);
            List<Double> progress = new ArrayList<>();
            AtomicBoolean done = new AtomicBoolean();
            // Cuts from 0 to 3, the whole clip, into a new file beside it.
            FfmpegManager.getInstance(app).cutVideo(app, clip.getPath(), clip.getPath() + ".cut.mp4", 0, 3,
                    new VideoEditCallback() {
                        public void onSuccess() {
                            done.set(true);
                        }

                        public void onProgress(Double value) {
                            progress.add(value);
                        }

                        // Failure also sets the flag, so the wait ends instead of running out its
                        // 10 seconds.
                        public void onFailure() {
                            done.set(true);
                        }
                    });
            PhoneClock.until(done::get, 10000);
            // A delta of 0 means the final value must be exactly 100.
            assertEquals(100, progress.get(progress.size() - 1), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
