/*
 * Checks that leaving the video cutter while a cut is running stops the cut. A 6 s clip is too
 * short, so the confirm dialog warns; the test cuts anyway and then taps the title's back arrow.
 * The activity is then taken through pause, stop and destroy. PhoneClock runs until the cut-failed
 * toast shows, and the frames screen must never start.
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
import com.calvilor.bootanimation.Videos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterActivityLeaveTest {

    @Test
    public void aCutTooShortAsksAndLeavingStopsIt() throws Exception {
        Make.launch();
        // A 6-second clip, below the length that can fill the frame cap used in the message.
        ActivityController<VideoCutterActivity> controller = Make.cutter(Videos.make(Make.movie("clip.mp4"), 6));
        VideoCutterActivity cutter = controller.get();
        cutter.findViewById(R.id.do_cutter_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(cutter.getString(R.string.animate_lenght_too_short, " 0:08", 150),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // cut anyway, then leave by the title's back arrow before the cut is handed on
        dialog.findViewById(R.id.ok).performClick();
        cutter.findViewById(R.id.ab_back_icon).performClick();
        assertTrue(cutter.isFinishing());
        // Tearing the activity down while the cut is still in flight is the case under test.
        controller.pause().stop().destroy();
        // Gives the stopped cut up to 10000 ms of clock time to report failure by a toast.
        PhoneClock.until(() -> ShadowToast.showedToast(cutter.getString(R.string.video_cut_fail)), 10000);
        // The failed cut must not hand anything on.
        assertNull(shadowOf(cutter).getNextStartedActivity());
    }
}
