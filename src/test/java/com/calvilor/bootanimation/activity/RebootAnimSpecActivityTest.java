/*
 * Tests the detail screen of a gallery animation, opened through OnlineRuns.openDetail. The tests
 * cover its text, score and previews, a rating sent through GameCenterService and remembered, and
 * a download that resumes a half file. They also cover install and reboot, a zip downloaded
 * earlier, and the root check before downloading. Server files under dataDir outlive a test, so
 * counts are taken before an action and compared after it.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvilor.bootanimation.OnlineRuns;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.downloadlogic.appdownload.AppDownloadService;
import com.calvilor.bootanimation.downloadlogic.appdownload.DownloadManager2;
import com.calvilor.bootanimation.service.GameCenterService;
import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The detail screen of an animation of the gallery stand-in, opened from the online tab. */
@RunWith(RobolectricTestRunner.class)
public class RebootAnimSpecActivityTest {

    /**
     * Writes scores 6 and 8 for id 102 before the screen reads the gallery, so that title shows a
     * known average; the other titles open with whatever their files already hold.
     */
    private static RebootAnimSpecActivity open(String title) throws Exception {
        // the scores that GameCenter received for 星空流转 (id 102), before the gallery is read
        File scores = new File(StandIns.install().dataDir, "gamecenter/score_102.txt");
        scores.getParentFile().mkdirs();
        // getBytes with a charset name may throw UnsupportedEncodingException, which the method's
        // throws clause covers.
        Files.write(scores.toPath(), "6\n8\n".getBytes("UTF-8"));
        return (RebootAnimSpecActivity) OnlineRuns.openDetail(title);
    }

    /**
     * Rethrows the IOException unchecked, so callers, among them the lambdas passed to waitUntil,
     * need no try block.
     */
    private static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void showsTheAnimation() throws Exception {
        RebootAnimSpecActivity spec = open("星空流转");
        assertEquals("星空流转", ((TextView) spec.findViewById(R.id.ab_title)).getText().toString());
        assertEquals("满天繁星缓缓旋转，最后汇成一道流星。", spec.briefText.getText().toString());
        // half stars: the average of the scores GameCenter received, 7
        assertEquals("3.5", spec.scoreNowValue.getText().toString());
        assertEquals(spec.getString(R.string.btn_anim_onekey_install), spec.useButton.getText().toString());
        // one preview a part of the animation, loaded into the download folder
        assertEquals(2, spec.gallery.getAdapter().getCount());
        // Asking for view 1 starts loading the second preview, saved as banner_102_2.png, so index
        // 1 is part 2.
        spec.gallery.getAdapter().getView(1, null, spec.gallery);
        OnlineRuns.waitUntil(() -> new File(DownloadManager2.getDownloadPath(), "banner_102_2.png").length() > 0, 5000);
    }

    @Test
    public void sendsTheRatingAndRemembersIt() throws Exception {
        RebootAnimSpecActivity spec = open("蓝色波浪");
        // Four stars are sent as 8, twice the stars, as the check on the score line shows.
        spec.rtb.setRating(4f);
        File scores = new File(StandIns.server.dataDir, "gamecenter/score_101.txt");
        // The file may already hold lines from earlier runs, so the new score is expected at index
        // before.
        int before = scores.isFile() ? Files.readAllLines(scores.toPath()).size() : 0;
        spec.scoreButton.performClick();
        // Services do not run on their own; runServices drives GameCenterService so the score
        // reaches the server.
        OnlineRuns.runServices(GameCenterService.class);
        OnlineRuns.waitUntil(() -> scores.length() > 0 && lines(scores).size() == before + 1, 10000);
        assertEquals("8", lines(scores).get(before));
        assertFalse(spec.rtb.isEnabled());
        // the screen opened again shows the rating given, and takes no other
        RebootAnimSpecActivity again = Robolectric.buildActivity(RebootAnimSpecActivity.class, spec.getIntent()).setup().get();
        assertEquals(4f, again.rtb.getRating(), 0f);
        assertFalse(again.rtb.isEnabled());
        assertEquals(spec.getString(R.string.flash_reboot_anim_simmit_score_done), again.scoreButton.getText().toString());
    }

    @Test
    public void downloadsInstallsAndOffersToReboot() throws Exception {
        RebootAnimSpecActivity spec = open("像素小猫");
        // half of the zip, left by a download that was cut off
        byte[] zip = Files.readAllBytes(new File("stubs/gallery/bootanimation105.zip").toPath());
        File half = new File(DownloadManager2.getDownloadPath(), "bootanimation105.zip");
        Files.write(half.toPath(), Arrays.copyOf(zip, zip.length / 2));
        File installed = new File(StandIns.device(), "data/local/bootanimation.zip");
        // Deleting the installed zip first makes the later ZipFile open prove that this run
        // installed it.
        installed.delete();
        File reboots = new File(StandIns.device(), "reboot.log");
        // A reboot is detected as growth of the log past this length.
        long rebootsBefore = reboots.length();
        File downloads = new File(StandIns.server.dataDir, "gamecenter/download_105.txt");
        int downloadsBefore = downloads.isFile() ? lines(downloads).size() : 0;

        spec.useButton.performClick();
        // Each poll runs both services once, since the download and its count move only when they
        // run; polling ends when a dialog is showing.
        OnlineRuns.waitUntil(() -> {
            OnlineRuns.runServices(AppDownloadService.class, GameCenterService.class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        }, 20000);
        // the download count reached GameCenter
        OnlineRuns.waitUntil(() -> downloads.isFile() && lines(downloads).size() == downloadsBefore + 1, 10000);
        // the rest came with Range: the half's length and the length the server then sent make
        // the zip's (without Range, the server sends it all)
        assertEquals(half, new File(spec.downloadedItem.getDir(), spec.downloadedItem.getFileName()));
        // The total equals the whole zip even though only the rest was fetched, so the half's
        // length was added to what the server sent.
        assertEquals(zip.length, spec.downloadedItem.getTotalSize());
        // fitted to the screen, kept among the animations, installed through su and marked current
        String size = spec.getResources().getDisplayMetrics().widthPixels + " " + spec.getResources().getDisplayMetrics().heightPixels + " 10";
        try (ZipFile zipFile = new ZipFile(installed)) {
            String desc = new String(zipFile.getInputStream(zipFile.getEntry("desc.txt")).readAllBytes(), "UTF-8");
            assertEquals(size, desc.split("\n")[0]);
            assertTrue(zipFile.getEntry("part1/00001.png") != null);
        }
        assertTrue(new File(AppPaths.ZIP_DIR, "像素小猫.zip").isFile());
        assertEquals(spec.getString(R.string.btn_current_use), spec.useButton.getText().toString());

        // Confirming the dialog asks for a reboot, which makes the log grow.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        OnlineRuns.waitUntil(() -> reboots.length() > rebootsBefore, 5000);

        // the local tab lists it
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ListAdapter local = ((android.widget.ListView) launcher.findViewById(R.id.animate_videoList)).getAdapter();
        OnlineRuns.waitUntil(() -> {
            for (int i = 0; i < local.getCount(); i++) {
                View row = local.getView(i, null, null);
                if ("像素小猫".equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
                    return true;
                }
            }
            return false;
        }, 5000);
    }

    @Test
    public void installsAnAnimationDownloadedBefore() throws Exception {
        StandIns.install();
        new File(AppPaths.ZIP_DIR).mkdirs();
        Files.copy(new File("stubs/gallery/bootanimation101.zip").toPath(), new File(AppPaths.ZIP_DIR, "蓝色波浪.zip").toPath());
        File installed = new File(StandIns.device(), "data/local/bootanimation.zip");
        installed.delete();
        RebootAnimSpecActivity spec = open("蓝色波浪");
        // The zip already in ZIP_DIR sets the item's status before any click.
        assertEquals(4, spec.downloadedItem.getStatus());
        spec.useButton.performClick();
        StandIns.waitFor(20);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(installed.isFile());
        assertEquals(spec.getString(R.string.btn_current_use), spec.useButton.getText().toString());
    }

    @Test
    public void asksForRootBeforeDownloading() throws Exception {
        RebootAnimSpecActivity spec = open("水墨山水");
        // Root is refused only around the click; finally restores it, so a failure does not leave
        // later tests without root.
        StandIns.setRootGranted(false);
        try {
            spec.useButton.performClick();
        } finally {
            StandIns.setRootGranted(true);
        }
        assertEquals(RootCheckActivity.class.getName(),
                shadowOf(spec.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The status stays 0 because nothing was downloaded.
        assertEquals(0, spec.downloadedItem.getStatus());
    }
}
