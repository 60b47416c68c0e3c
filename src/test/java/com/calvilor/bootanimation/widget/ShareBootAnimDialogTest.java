/*
 * Tests sharing an animation from the local tab. Tapping the share button on a LocalTab row opens
 * ShareBootAnimDialog, and its share button starts GameCenterService. The service's result then
 * either closes the dialog or leaves it open with a toast. The first test follows a good upload
 * into the server's animations.txt and back through the file the server serves. The second covers
 * a missing name, a failing server, no network and an oversized zip. Started services are cleared
 * before each share, so SystemPart.start runs the one that click started.
 */
package com.calvilor.bootanimation.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.calvilor.bootanimation.LocalTab;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
import com.calvilor.bootanimation.activity.LauncherActivity;
import com.calvilor.bootanimation.service.GameCenterService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Sharing an animation of the local tab through GameCenterService. */
@RunWith(RobolectricTestRunner.class)
public class ShareBootAnimDialogTest {

    /**
     * Returns the dialog only when the tap opened a ShareBootAnimDialog that is showing; null
     * means the tap was refused, and the reason is left in the latest toast.
     */
    private static ShareBootAnimDialog share(LauncherActivity launcher, String title) throws Exception {
        LocalTab.tap(launcher, title, R.id.btn_animate_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ShareBootAnimDialog && dialog.isShowing() ? (ShareBootAnimDialog) dialog : null;
    }

    /**
     * The zip and what the user typed go up through GameCenterService: the server keeps the file
     * and its info, the service's result closes the dialog and marks the zip as shared.
     */
    @Test
    public void uploadsTheZipAndItsInfoAndMarksItShared() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        File zip = LocalTab.made(launcher, "clip", "");
        ShareBootAnimDialog dialog = share(launcher, "clip");
        ((EditText) dialog.findViewById(R.id.sharebootaim_name_edit)).setText(" Aurora ");
        ((EditText) dialog.findViewById(R.id.sharebootaim_contact_to_edit)).setText("me@example.org");
        ((EditText) dialog.findViewById(R.id.sharebootaim_author_edit)).setText("Li");
        // Index 2 of the type spinner is the choice whose label the server later records as the
        // type checked below.
        dialog.typeSpinner.setSelection(2);
        shadowOf(launcher.getApplication()).clearStartedServices();
        File kept = new File(StandIns.server.dataDir, "gamecenter/animations.txt");
        // animations.txt gains one JSON line per upload, so the line count before the click is the
        // index of the new line.
        int before = kept.isFile() ? Files.readAllLines(kept.toPath()).size() : 0;
        dialog.findViewById(R.id.share_btn).performClick();
        // A progress dialog is shown while the upload waits for the service.
        assertTrue(dialog.progressDialog.isShowing());

        SystemPart.start(GameCenterService.class);
        // The service's result must close the dialog within 20 seconds.
        assertTrue(SystemPart.await(() -> !dialog.isShowing(), 20000));
        assertFalse(dialog.progressDialog.isShowing());
        assertEquals(launcher.getString(R.string.sharebootaim_upload_success), ShadowToast.getTextOfLatestToast());
        // A zip counts as shared when a file beside it carries the same name with '.shared' added.
        assertTrue(new File(zip.getPath() + ".shared").exists());
        JSONObject info = new JSONObject(Files.readAllLines(kept.toPath(), StandardCharsets.UTF_8).get(before));
        // The name was typed with spaces around it and is stored trimmed.
        assertEquals("Aurora", info.getString("name"));
        assertEquals("me@example.org", info.getString("contacts"));
        assertEquals("Li", info.getString("author"));
        assertEquals("\u98CE\u666F", info.getString("type"));
        // The size is stored as a string of the zip's length in bytes.
        assertEquals(String.valueOf(zip.length()), info.getString("size"));
        // The stored path is a URL the server serves, and it must return the zip's exact bytes.
        try (InputStream in = new URL(info.getString("path")).openStream()) {
            assertArrayEquals(Files.readAllBytes(zip.toPath()), in.readAllBytes());
        }
        // A second share of the same zip opens no dialog and shows the already-shared toast
        // instead.
        assertNull(share(launcher, "clip"));
        assertEquals(launcher.getString(R.string.sharebootaim_had_shared), ShadowToast.getTextOfLatestToast());
    }

    /**
     * An upload the server refuses keeps the dialog open; a missing name, no network or a zip over
     * 20 MB send nothing.
     */
    @Test
    public void refusesOrKeepsTheDialogWhenTheUploadCannotBeDone() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        File zip = LocalTab.made(launcher, "clip", "");
        ShareBootAnimDialog dialog = share(launcher, "clip");
        // Without a name, the click only shows a toast and disables the share button; typing a
        // name enables it again.
        dialog.findViewById(R.id.share_btn).performClick();
        assertEquals(launcher.getString(R.string.sharebootaim_name_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.shareButton.isEnabled());
        ((EditText) dialog.findViewById(R.id.sharebootaim_name_edit)).setText("Aurora");
        assertTrue(dialog.shareButton.isEnabled());

        // a GameCenter address that the server does not serve
        ShadowSystemProperties.override("bootanim_gamecenter_url", StandIns.server.baseUrl() + "/nowhere/");
        shadowOf(launcher.getApplication()).clearStartedServices();
        // With the address unserved, the started service fails: its failure toast appears, the
        // dialog stays open and no .shared file is made.
        dialog.findViewById(R.id.share_btn).performClick();
        SystemPart.start(GameCenterService.class);
        String failed = launcher.getString(R.string.sharebootaim_upload_fail);
        assertTrue(SystemPart.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(dialog.isShowing());
        assertFalse(new File(zip.getPath() + ".shared").exists());

        ConnectivityManager network = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click only shows a toast and starts no service.
        shadowOf(network).setDefaultNetworkActive(false);
        dialog.findViewById(R.id.share_btn).performClick();
        assertEquals(launcher.getString(R.string.sharebootaim_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher.getApplication()).getNextStartedService());

        try (RandomAccessFile big = new RandomAccessFile(zip, "rw")) {
            // 20971521 bytes is one byte over 20 MB (20 × 1024 × 1024 = 20971520), so the size
            // check refuses before any dialog opens.
            big.setLength(20971521);
        }
        // The old dialog is dismissed, so a dialog showing after the next tap can only come from
        // that tap.
        dialog.dismiss();
        assertNull(share(launcher, "clip"));
        assertEquals(launcher.getString(R.string.boot_anim_too_large), ShadowToast.getTextOfLatestToast());
    }
}
