/*
 * Exercises the local animations tab of LauncherActivity through the LocalTab helpers.
 * LocalTab.open launches the launcher on that tab, made adds an animation row, and apply and tap
 * press a row's buttons. installed, reboots and the StandIns.device() folder let the tests check
 * what the su commands did. BootAnimUtils keeps the path of the animation in use, which decides
 * which row shows the in-use mark. The list, the dialogs and the reboot are updated
 * asynchronously, so the tests poll with LocalTab.until or wait before asserting.
 */
package com.calvilor.bootanimation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calvilor.bootanimation.LocalTab;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.activity.LauncherActivity;
import com.calvilor.bootanimation.activity.RootCheckActivity;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The local tab: its list, the row actions, set as / restore / delete through su. */
@RunWith(RobolectricTestRunner.class)
public class BootAnimateFragmentTest {

    /** The rows (default, made, downloaded), the one in use marked; refresh shows the count. */
    @Test
    public void listsAnimationsMarksTheOneInUseAndRefreshCounts() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        LocalTab.made(launcher, "clip", "/sdcard/clip.mp4");
        File downloaded = LocalTab.made(launcher, "aurora", "");
        // Marking the downloaded animation as current before the refresh makes its row, and only
        // its row, carry the in-use mark.
        BootAnimUtils.setCurrentAnimation(launcher, downloaded.getPath());
        // The refresh opens a progress dialog whose message reports the number of animations found
        // and how many are new.
        shadowOf(launcher).clickMenuItem(R.id.animate_refresh);

        ProgressDialog scan = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(scan.isShowing());
        // the list had followed each new row already: none is new to the refresh
        assertEquals(launcher.getString(R.string.scan_zip_msg, 3, 0), shadowOf(scan).getMessage().toString());
        // Advancing the main looper by one second lets the scan dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(scan.isShowing());
        ListView list = launcher.findViewById(R.id.animate_videoList);
        LocalTab.until(() -> list.getCount() == 3);
        assertEquals(3, list.getCount());
        assertEquals(View.VISIBLE, LocalTab.row(launcher, "aurora").findViewById(R.id.local_anim_inUse).getVisibility());
        assertEquals(View.GONE, LocalTab.row(launcher, "clip").findViewById(R.id.local_anim_inUse).getVisibility());
        assertEquals(View.GONE,
                LocalTab.row(launcher, launcher.getString(R.string.default_animate_zip))
                        .findViewById(R.id.local_anim_inUse).getVisibility());
    }

    /** A row opens its four action buttons; opening another closes it. */
    @Test
    public void rowExpandsToItsActions() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        LocalTab.made(launcher, "clip", "/sdcard/clip.mp4");
        View clip = LocalTab.row(launcher, "clip");
        View system = LocalTab.row(launcher, launcher.getString(R.string.default_animate_zip));
        // Rows start collapsed, with their action area hidden.
        assertEquals(View.GONE, clip.findViewById(R.id.expandable).getVisibility());

        clip.findViewById(R.id.expandable_toggle_button).performClick();
        assertTrue(clip.findViewById(R.id.btn_apply_animate).isShown());
        assertTrue(clip.findViewById(R.id.btn_animate_share).isShown());
        assertTrue(clip.findViewById(R.id.btn_animate_preview).isShown());
        assertTrue(clip.findViewById(R.id.btn_animate_delete).isShown());
        // Only one row is open at a time: expanding the system row collapses clip.
        system.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.GONE, clip.findViewById(R.id.expandable).getVisibility());
        assertEquals(View.VISIBLE, system.findViewById(R.id.expandable).getVisibility());
    }

    /** Installs through su, marks it in use, and the reboot is recorded. */
    @Test
    public void setAsInstallsMarksCurrentAndReboots() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        File zip = LocalTab.made(launcher, "clip", "/sdcard/clip.mp4");
        // Applying installs the zip through su; the success dialog that follows offers a reboot.
        LocalTab.apply(launcher, "clip");

        assertTrue(LocalTab.installed(zip));
        assertEquals(zip.getPath(), BootAnimUtils.getCurrentAnimation(launcher));
        assertEquals(View.VISIBLE, LocalTab.row(launcher, "clip").findViewById(R.id.local_anim_inUse).getVisibility());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(StandIns.visibleTexts(done.getWindow().getDecorView())
                .contains(launcher.getString(R.string.make_animate_success)));
        // Only OK on the success dialog asks for the reboot, which is recorded asynchronously,
        // hence the polling.
        done.findViewById(R.id.ok).performClick();
        LocalTab.until(() -> LocalTab.reboots() == 1);
        assertEquals(1, LocalTab.reboots());

        // the animation in use again: only a toast
        LocalTab.tap(launcher, "clip", R.id.btn_apply_animate);
        assertEquals(launcher.getString(R.string.current_animate_in_used), ShadowToast.getTextOfLatestToast());
    }

    /** Without root: su refuses, nothing is installed, the root check screen opens. */
    @Test
    public void setAsWithoutRootOpensRootCheck() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        File zip = LocalTab.made(launcher, "clip", "/sdcard/clip.mp4");
        // Root is switched back on in the finally block, so a failing apply cannot leave later
        // tests without root.
        StandIns.setRootGranted(false);
        try {
            LocalTab.apply(launcher, "clip");
        } finally {
            StandIns.setRootGranted(true);
        }
        assertFalse(LocalTab.installed(zip));
        Intent next = shadowOf(launcher.getApplication()).getNextStartedActivity();
        // Robolectric records the started activity instead of launching it, so the intent is read
        // back from the application shadow.
        assertEquals(RootCheckActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Applying the system row removes the installed animation and marks the default. */
    @Test
    public void restoresTheDefaultAnimation() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        File zip = LocalTab.made(launcher, "clip", "/sdcard/clip.mp4");
        LocalTab.apply(launcher, "clip");
        // Cancel declines the reboot, which is why this test later expects no reboot at all.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(LocalTab.installed(zip));

        String system = launcher.getString(R.string.default_animate_zip);
        LocalTab.tap(launcher, system, R.id.btn_apply_animate);
        // Restoring the default deletes the installed zip under the device folder instead of
        // copying the system file there.
        assertFalse(new File(StandIns.device(), "data/local/bootanimation.zip").exists());
        assertEquals("/system/media/bootanimation.zip", BootAnimUtils.getCurrentAnimation(launcher));
        assertEquals(launcher.getString(R.string.system_default_animate), ShadowToast.getTextOfLatestToast());
        // The in-use mark is updated after the toast, so the test waits briefly before checking
        // the row.
        StandIns.waitFor(100);
        assertEquals(View.VISIBLE, LocalTab.row(launcher, system).findViewById(R.id.local_anim_inUse).getVisibility());
        assertEquals(0, LocalTab.reboots());
    }

    /**
     * Deleting the animation in use restores the default first, then its file, hidden
     * record, source clip cut into the app folder, and row go; the list follows.
     */
    @Test
    public void deletesAnAnimationRestoringTheDefaultFirst() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        // The source clip is placed in the video cutter folder, the place from which deleting the
        // animation also removes it.
        File video = new File(AppPaths.VIDEO_CUTTER_DIR + "clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        File zip = LocalTab.made(launcher, "clip", video.getPath());
        LocalTab.apply(launcher, "clip");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        ListView list = launcher.findViewById(R.id.animate_videoList);
        // Two rows: the system default and clip.
        assertEquals(2, list.getCount());

        LocalTab.tap(launcher, "clip", R.id.btn_animate_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(StandIns.visibleTexts(confirm.getWindow().getDecorView())
                .contains(launcher.getString(R.string.delete_zip)));
        // Confirming deletes the animation in use, which first restores the default and then
        // removes its files.
        confirm.findViewById(R.id.ok).performClick();
        LocalTab.until(() -> list.getCount() == 1 && LocalTab.row(launcher, "clip") == null);

        assertFalse(new File(StandIns.device(), "data/local/bootanimation.zip").exists());
        assertEquals("/system/media/bootanimation.zip", BootAnimUtils.getCurrentAnimation(launcher));
        assertFalse(zip.exists());
        // The hidden record is the animation's name with a leading dot in the zip folder.
        assertFalse(new File(AppPaths.ZIP_DIR + ".clip").exists());
        assertFalse(video.exists());
        assertEquals(1, list.getCount());
        assertNull(LocalTab.row(launcher, "clip"));
    }
}
