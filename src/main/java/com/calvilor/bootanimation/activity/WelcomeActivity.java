/*
 * Splash screen. It shows the welcome layout, gets the AdsManager instance and reports the version
 * code to StatService as an "App version" event. On its first resume it starts a WelcomeLoadThread
 * that receives this activity, and a WelcomeMessageHandler is created with it too. Back presses
 * are ignored, and the activity finishes as soon as it stops, so it does not remain in the back
 * stack.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.ads.AdsManager;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

/**
 * Welcome Page, just welcome picture
 */
public class WelcomeActivity extends Activity {
    static final String TAG = WelcomeActivity.class.getSimpleName();
    // splash delay time
    int splashDelay = 2000;
    static Drawable backgroundDrawable = null;
    RelativeLayout welcomeBg;

    AdsManager downloadManager = null;

    Handler handler = new WelcomeMessageHandler(this);

    boolean loadStarted = false;

    /**
     * The empty body means the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcomeBg = (RelativeLayout) findViewById(R.id.welcomepageBg);
        downloadManager = AdsManager.getInstance(getApplicationContext());
        String versionMessage = "current application version is " + DownloadUtils.getFlashVersionCode(WelcomeActivity.this);
        com.baidu.mobstat.StatService.onEvent(this, "App version", DownloadUtils.getFlashVersionCode(WelcomeActivity.this) + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.baidu.mobstat.StatService.onPause(this); // 百度统计
    }

    @Override
    public void onResume() {
        super.onResume();
        com.baidu.mobstat.StatService.onResume(this); // 百度统计
        // The load thread starts on the first resume only.
        if (!loadStarted) {
            // The flag is set before the thread starts, so any later resume sees it even while the
            // thread is still running.
            loadStarted = true;
            Thread thread = new WelcomeLoadThread(this);
            thread.start();
        }
    }

    /**
     * Calling finish here means that leaving the screen in any way also destroys it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    private final String downloadFlagKey = "welcome_download_flag";
}
