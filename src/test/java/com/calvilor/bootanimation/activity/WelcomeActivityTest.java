/*
 * Starts the app through its splash, WelcomeActivity, and follows it into LauncherActivity. It
 * checks the splash picture, the working folders, the three tabs, and the registration of the
 * bundled animation. StandIns.install runs before each test. Work on the splash runs in the
 * background, so each check polls with SystemPart.await. A second test pauses and resumes the
 * splash before its delay ends and expects exactly one launch.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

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
        // The channel is set when the application is created, before any activity;
        // StatService.calls records each call made on it.
        assertTrue(StatService.calls.contains("setAppChannel:guanwang"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View background = welcome.findViewById(R.id.welcomepageBg);
        // Polls until the background is the drawable made from welcome_background.
        assertTrue(SystemPart.await(() -> background.getBackground() != null
                && shadowOf(background.getBackground()).getCreatedFromResId() == R.drawable.welcome_background, 5000));
        assertTrue(SystemPart.await(() -> new File(AppPrefs.getWorkspace(welcome)).isDirectory(), 5000));

        // The 10000 ms wait covers the splash's 2 s delay.
        assertTrue(SystemPart.await(() -> shadowOf(welcome.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity next = StandIns.startNext(welcome);
        assertTrue(next instanceof LauncherActivity);
        ActionBar bar = next.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("本地动画", bar.getTabAt(0).getText());
        assertEquals("在线动画", bar.getTabAt(1).getText());
        assertEquals("制作动画", bar.getTabAt(2).getText());
        // Index 1 is the online tab, so the frame opens there.
        assertEquals(1, bar.getSelectedNavigationIndex());
        // the working folders, in the storage folder that MainApplication set
        assertTrue(new File(app.getExternalFilesDir(null), "animation_zip").isDirectory());
        // The extract folder holds a .nomedia file.
        assertTrue(new File(AppPaths.EXTRACT_NOMEDIA).isFile());

        // the bundled default animation is registered in the local list
        String[] path = { BootAnimationManager.getSystemAnimationPath() };
        assertTrue(SystemPart.await(() -> {
            try (Cursor c = next.getContentResolver().query(AppPaths.ZIP_IMAGE_URI, null, "_data=?", path, null)) {
                // Exactly one row means the default animation was registered once, not once per
                // start.
                return c.getCount() == 1;
            }
        }, 5000));
    }

    /** A splash paused and resumed (a dialog over it) before its delay ends opens the frame once. */
    @Test
    public void aSplashResumedAgainOpensTheFrameOnce() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // A pause and resume before the delay ends must not schedule a second launch.
        controller.pause().resume();
        ShadowApplication app = shadowOf(controller.get().getApplication());
        assertTrue(SystemPart.await(() -> app.peekNextStartedActivity() != null, 10000));
        // Waits long enough for a duplicate start to arrive, if there were one, before checking
        // that the queue holds only one.
        Thread.sleep(500);
        assertTrue(app.getNextStartedActivity().getComponent().getClassName().endsWith("LauncherActivity"));
        assertNull(app.peekNextStartedActivity());
    }
}
