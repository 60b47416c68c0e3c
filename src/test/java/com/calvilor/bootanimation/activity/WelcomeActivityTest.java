package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.MainApplication;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimationManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.install();
    }

    /** The app starts, the splash shows its picture and after 2 s the frame opens on the online tab. */
    @Test
    public void splashOpensTheFrameWithThreeTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(StatService.calls.contains("setAppChannel:guanwang"));
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), MainApplication.getStorageDir());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StandIns.waitFor(300);
        View background = welcome.findViewById(R.id.welcomepageBg);
        assertEquals(R.drawable.welcome_background, shadowOf(background.getBackground()).getCreatedFromResId());
        assertTrue(new File(AppPrefs.getWorkspace(welcome)).isDirectory());

        StandIns.waitFor(2000);
        Activity next = StandIns.startNext(welcome);
        assertTrue(next instanceof LauncherActivity);
        ActionBar bar = next.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("本地动画", bar.getTabAt(0).getText());
        assertEquals("在线动画", bar.getTabAt(1).getText());
        assertEquals("制作动画", bar.getTabAt(2).getText());
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertTrue(new File(AppPaths.ZIP_DIR).isDirectory());
        assertTrue(new File(AppPaths.EXTRACT_NOMEDIA).isFile());

        // the bundled default animation is registered in the local list
        StandIns.waitFor(500);
        Cursor c = next.getContentResolver().query(AppPaths.ZIP_IMAGE_URI, null, "_data=?",
                new String[] { BootAnimationManager.getSystemAnimationPath() }, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
