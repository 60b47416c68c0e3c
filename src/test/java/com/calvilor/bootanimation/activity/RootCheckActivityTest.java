package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
import com.calvilor.bootanimation.downloadlogic.service.FlashService;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.widget.DownloadProgressDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class RootCheckActivityTest {

    private RootCheckActivity check;

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        // the check's spinner turns for ever: frames come as time passes, not all at once
        ShadowChoreographer.setPaused(true);
    }

    private String text(int id) {
        return ((TextView) check.findViewById(id)).getText().toString();
    }

    /** On a rooted phone that grants the app root, the check runs su and the screen closes. */
    @Test
    public void rootedPhonePasses() throws Exception {
        check = Robolectric.buildActivity(RootCheckActivity.class).setup().get();
        assertEquals("正在获取 Root 权限，请稍候…", text(R.id.please_wait));
        assertTrue(SystemPart.await(() -> check.isFinishing(), 6000));
    }

    /** A screen made again (turned) while the check runs gets its result and closes. */
    @Test
    public void aScreenMadeAgainDuringTheCheckGetsItsResult() throws Exception {
        Robolectric.buildActivity(RootCheckActivity.class).setup().pause().stop().destroy();
        check = Robolectric.buildActivity(RootCheckActivity.class).setup().get();
        assertTrue(SystemPart.await(() -> check.isFinishing(), 6000));
    }

    /**
     * When su refuses the app, the screen says so; help downloads the root helper app and offers to
     * install it; once root is granted, retry passes.
     */
    @Test
    public void appNotGrantedGetsTheHelperAndRetries() throws Exception {
        StandIns.setRootGranted(false);
        try {
            check = Robolectric.buildActivity(RootCheckActivity.class).setup().get();
            assertTrue(SystemPart.await(() -> check.findViewById(R.id.app_root_failed) != null, 6000));
            assertEquals("本应用未获得 Root 权限", text(R.id.app_root_failed));

            check.findViewById(R.id.app_failed_help).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof DownloadProgressDialog);
            assertEquals("正在下载一键 Root 工具", ((TextView) progress.findViewById(R.id.progre_dialog_title)).getText().toString());
            SystemPart.start(FlashService.class);
            assertTrue(SystemPart.await(() -> ShadowDialog.getLatestDialog() != progress, 5000));
            File apk = new File(AppPrefs.getWorkspace(check) + "DingDongRoot_kaijidonghua.apk");
            assertArrayEquals(Files.readAllBytes(new File("stubs/rootapp/DingDongRoot_kaijidonghua.apk").toPath()),
                    Files.readAllBytes(apk.toPath()));
            Dialog install = ShadowDialog.getLatestDialog();
            assertEquals("安装一键 Root 工具", ((TextView) install.findViewById(R.id.title)).getText().toString());
            install.findViewById(R.id.ok).performClick();
            Intent installer = shadowOf(check).getNextStartedActivityForResult().intent;
            assertEquals(Uri.fromFile(apk), installer.getData());
        } finally {
            StandIns.setRootGranted(true);
        }
        check.findViewById(R.id.retry_get_root_permission).performClick();
        assertTrue(SystemPart.await(() -> check.isFinishing(), 6000));
    }

    /** With no su file the phone is not rooted; help opens the root helper app when it is installed. */
    @Test
    public void phoneNotRootedOpensTheHelperApp() throws Exception {
        ComponentName helper = new ComponentName("com.calvilor.easyroot", "com.calvilor.easyroot.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = helper.getPackageName();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(helper);
        pm.addIntentFilterForActivity(helper, launcher);
        try {
            // the su file's place is this machine's, shared with other runs that may put it back:
            // it is kept away until the check has looked
            StandIns.setRooted(false);
            check = Robolectric.buildActivity(RootCheckActivity.class).setup().get();
            assertTrue(SystemPart.await(() -> {
                try {
                    StandIns.setRooted(false);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return check.findViewById(R.id.phone_root_failed) != null;
            }, 6000));
        } finally {
            StandIns.setRooted(true);
        }
        assertEquals("手机尚未 Root", text(R.id.phone_root_failed));
        check.findViewById(R.id.root_failed_help).performClick();
        assertEquals(helper.getPackageName(), shadowOf(check).getNextStartedActivity().getComponent().getPackageName());
    }
}
