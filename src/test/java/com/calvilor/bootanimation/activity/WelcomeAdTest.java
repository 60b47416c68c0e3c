/*
 * Checks the splash in ad mode. A 4x4 PNG is written to the cache folder, and the welcome_ads
 * preferences are pointed at it by URI before the first WelcomeActivity is made. The splash must
 * then show a bitmap background, save the picture as welcome_bg.png in the files folder, set
 * isDownload, and stay open.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Apart from WelcomeActivityTest: the ad settings are read once, when AdsManager is first made. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAdTest {

    /** When the ad settings say so, the splash shows the ad picture and keeps it for next time. */
    @Test
    public void splashShowsTheAdPictureTheSettingsName() throws Exception {
        StandIns.install();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit() writes at once, so the settings are in place when AdsManager first reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome_ads", 0).edit()
                .putBoolean("isUse", true).putString("url", picture.toURI().toString()).commit();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(SystemPart.await(() -> welcome.findViewById(R.id.welcomepageBg).getBackground() instanceof BitmapDrawable, 5000));
        assertTrue(new File(welcome.getFilesDir(), "welcome_bg.png").isFile());
        assertTrue(welcome.getSharedPreferences("welcome_ads", 0).getBoolean("isDownload", false));
        // Showing the ad does not end the splash at once.
        assertFalse(welcome.isFinishing());
    }
}
