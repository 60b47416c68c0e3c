/*
 * Tests the animation preview screen against a recording display. The Display shadow gives every
 * SurfaceView a holder whose canvas is a 32x32 bitmap, and it logs the centre pixel and wall-clock
 * time of each posted frame into shared static lists. preview() clears those lists and the
 * captured callback, builds a local animation through LocalTab, and starts the screen that the
 * row's preview button asked for. Each drawing test then fires the captured surfaceCreated itself,
 * waits with LocalTab.until and compares the logged colours with played(n). The set-as and share
 * tests follow their buttons through su, the dialogs and GameCenterService instead.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.calvilor.bootanimation.LocalTab;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
import com.calvilor.bootanimation.service.GameCenterService;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** The preview screen, opened from a row of the local tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AnimationPreviewActivityTest.Display.class)
public class AnimationPreviewActivityTest {

    /**
     * The phone's display behind a SurfaceView (Robolectric's holder gives no canvas): each posted
     * frame's centre colour and time are kept.
     */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        /**
         * Static, so the test can read what any Display instance recorded; preview() must clear
         * them, or frames from an earlier test would count.
         */
        static final List<Integer> colors = new ArrayList<>();
        static final List<Long> times = new ArrayList<>();
        /**
         * The last callback the view registered; no window creates a surface here, so the tests
         * call its surfaceCreated themselves.
         */
        static SurfaceHolder.Callback callback;
        /**
         * Every frame is drawn into this one bitmap, so the centre pixel (16, 16) read at post
         * time is that frame's colour.
         */
        private final Bitmap screen = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);

        private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public void addCallback(SurfaceHolder.Callback c) {
                callback = c;
            }

            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Both lists grow under the lock on colors, so a test that locks the same object
                // sees colours and times at equal lengths.
                synchronized (colors) {
                    colors.add(screen.getPixel(16, 16));
                    times.add(System.currentTimeMillis());
                }
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * Expected colours for the given number of full passes over a part of 3 frames shown 4 times,
     * which is 12 entries a pass cycling FRAME_COLORS. Example: played(2) has 24 entries, and
     * index 13 holds FRAME_COLORS[13 % 3], that is FRAME_COLORS[1].
     */
    private static Integer[] played(int times) {
        Integer[] order = new Integer[times * 12];
        for (int i = 0; i < order.length; i++) {
            order[i] = LocalTab.FRAME_COLORS[i % 3];
        }
        return order;
    }

    /**
     * The preview of a local animation whose part is played the given number of times, on a
     * cleared display.
     */
    private static AnimationPreviewActivity preview(int times) throws Exception {
        synchronized (Display.colors) {
            Display.colors.clear();
            Display.times.clear();
        }
        // Cleared so that the callback used below is the one registered by the new screen's
        // SurfaceView.
        Display.callback = null;
        LauncherActivity launcher = LocalTab.open();
        LocalTab.made(launcher, "clip", "", times);
        LocalTab.tap(launcher, "clip", R.id.btn_animate_preview);
        return (AnimationPreviewActivity) StandIns.startNext(launcher);
    }

    /** desc.txt's part (3 frames, 4 times) is drawn in order at 30 fps; play replays it. */
    @Test
    public void playsThePartsFramesAtTheirFps() throws Exception {
        AnimationPreviewActivity preview = preview(4);
        // Play stays disabled until a pass has ended.
        assertFalse(preview.playButton.isEnabled());

        // Taken before the surface exists. 1000 / 30 is 33 in integer arithmetic, so frame 11 must
        // come at least 363 ms after this.
        long start = System.currentTimeMillis();
        // Hands the screen its surface as a window would; drawing starts here.
        Display.callback.surfaceCreated(preview.previewSurface.getHolder());
        LocalTab.until(() -> preview.playButton.isEnabled());
        synchronized (Display.colors) {
            assertArrayEquals(played(1), Display.colors.toArray());
            // frame k is due 1000 / 30 * k ms after the start
            assertTrue(Display.times.get(11) - start >= 11 * 33);
        }
        assertTrue(preview.playButton.isEnabled());

        preview.playButton.performClick();
        // The replay appends to the same lists, so two passes give 24 entries, matching played(2).
        LocalTab.until(() -> preview.playButton.isEnabled() && Display.colors.size() >= 24);
        synchronized (Display.colors) {
            assertArrayEquals(played(2), Display.colors.toArray());
        }
    }

    /**
     * An animation of 10 frames or fewer (part0 twice), loaded before the surface comes: the pass
     * ends with play enabled, and play draws it again.
     */
    @Test
    public void aSmallAnimationLoadedBeforeTheSurfaceReplays() throws Exception {
        AnimationPreviewActivity preview = preview(2);
        // Waits until the worker has ended, so that the animation is loaded before any surface
        // exists.
        LocalTab.until(() -> !preview.previewWorker.isAlive());

        Display.callback.surfaceCreated(preview.previewSurface.getHolder());
        LocalTab.until(() -> preview.playButton.isEnabled());
        // One pass of part0 shown twice is 3 x 2 = 6 frames.
        assertEquals(6, Display.colors.size());
        preview.playButton.performClick();
        // Two passes of 6 frames give 12 entries. The three colours cycle the same way as in
        // played(1), so the sequences are equal.
        LocalTab.until(() -> preview.playButton.isEnabled() && Display.colors.size() >= 12);
        synchronized (Display.colors) {
            assertArrayEquals(played(1), Display.colors.toArray());
        }
    }

    /** Set as installs through su, the button tells so, OK reboots. */
    @Test
    public void setAsFromThePreviewInstallsAndReboots() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        File zip = LocalTab.made(launcher, "clip", "");
        LocalTab.tap(launcher, "clip", R.id.btn_animate_preview);
        AnimationPreviewActivity preview = (AnimationPreviewActivity) StandIns.startNext(launcher);

        preview.setAsButton.performClick();
        // The button turns disabled when the install ends; only then are its text and the current
        // animation checked.
        LocalTab.until(() -> !preview.setAsButton.isEnabled());
        assertTrue(LocalTab.installed(zip));
        assertEquals(zip.getPath(), BootAnimUtils.getCurrentAnimation(preview));
        assertEquals(preview.getString(R.string.privew_ainm_applied), preview.setAsButton.getText().toString());
        assertFalse(preview.setAsButton.isEnabled());
        Dialog done = ShadowDialog.getLatestDialog();
        // OK on the done dialog leads to the reboot, which the test counts.
        done.findViewById(R.id.ok).performClick();
        LocalTab.until(() -> LocalTab.reboots() == 1);
        assertEquals(1, LocalTab.reboots());
    }

    /** A successful upload marks the preview's share button as shared. */
    @Test
    public void sharingFromThePreviewMarksItsButton() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        File zip = LocalTab.made(launcher, "clip", "");
        LocalTab.tap(launcher, "clip", R.id.btn_animate_preview);
        AnimationPreviewActivity preview = (AnimationPreviewActivity) StandIns.startNext(launcher);

        preview.shareButton.performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.sharebootaim_name_edit)).setText("Aurora");
        share.findViewById(R.id.share_btn).performClick();
        // The share button asks for GameCenterService, and nothing starts services under
        // Robolectric, so SystemPart builds it and hands it that request. The dialog closes once
        // the upload is done.
        SystemPart.start(GameCenterService.class);
        LocalTab.until(() -> !share.isShowing());
        assertEquals(preview.getString(R.string.privew_ainm_shared), preview.shareButton.getText().toString());
        assertFalse(preview.shareButton.isEnabled());
        // The upload leaves a marker file named after the zip with ".shared" appended.
        assertTrue(new File(zip.getPath() + ".shared").exists());
    }
}
