/*
 * Tests LauncherActivity's leaving on a second Back and its update offer at start. setUp points
 * facts at the update server's version.properties. The update test overwrites that file with a
 * newer version, and tearDown copies the stubs copy back so later tests see the first facts. The
 * update test then goes through the offer dialog, the progress dialog whose download FlashService
 * carries out, and the install dialog that hands the apk to the package installer.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
import com.calvilor.bootanimation.downloadlogic.service.FlashService;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.widget.DownloadProgressDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * The server's version file, which a test may rewrite; tearDown restores it.
     */
    private File facts;

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        facts = new File(StandIns.server.dataDir, "update/version.properties");
    }

    @After
    public void tearDown() throws Exception {
        // REPLACE_EXISTING is needed because the target exists; without it Files.copy throws
        // FileAlreadyExistsException.
        Files.copy(new File("stubs/update/version.properties").toPath(), facts.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Visible texts of the dialog's decor view; the tests read index 0 as the title and index 1 as
     * the body.
     */
    static List<String> texts(Dialog dialog) {
        return StandIns.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Leaving the frame takes two presses of back; the first only says so. */
    @Test
    public void backTwiceLeaves() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.onBackPressed();
        // The first press only shows the "press once more to exit" toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }

    /**
     * A newer version on the update server: the frame offers it at start, "now" downloads the apk
     * through FlashService with a progress dialog, and the install dialog hands it to the installer.
     */
    @Test
    public void updateAtStartDownloadsAndOffersInstall() throws Exception {
        // versiondetail's semicolon-separated items come back one per line in the offer's body, as
        // the check on its text shows.
        Files.write(facts.toPath(), ("versionname=2.0\nversioncode=2\nupdatetime=2014-06-01\nforce=false\n"
                + "versiondetail=新特效;修复问题\n").getBytes(StandardCharsets.UTF_8));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The offer appears after start, not during setup, so the test polls for up to 5 s.
        assertTrue(SystemPart.await(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", texts(offer).get(0));
        assertTrue(texts(offer).get(1).startsWith("新版本：2.0\n更新日期：2014-06-01\n更新内容：\n新特效\n修复问题"));
        assertTrue(texts(offer).contains("以后再说"));

        offer.findViewById(R.id.ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        assertEquals("正在下载开机动画", texts(ShadowDialog.getLatestDialog()).get(0));
        // The download goes on only once FlashService is started here; until then the progress
        // dialog stays.
        SystemPart.start(FlashService.class);
        assertTrue(SystemPart.await(() -> !(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog), 5000));

        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("安装开机动画", texts(install).get(0));
        // getWorkspace's result is joined to the name with no separator, so it must end with one.
        File apk = new File(AppPrefs.getWorkspace(launcher) + "DDBootAnimation.apk");
        // The saved apk must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/update/apk/DDBootAnimation.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        install.findViewById(R.id.ok).performClick();
        // The installer is started for a result, so it is read from the for-result queue.
        Intent installer = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
