package com.calvilor.bootanimation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.StubServer;

/**
 * What the phone and the world give the app, for the start and the tests: the back-end server
 * stand-in and the settings that point the app at it, and the rooted phone's su (stubs/bin/su,
 * first on the PATH that surefire gives the tests; a device folder under target/).
 */
public final class StandIns {

    /** Where the code looks for an su file (RootUtils): the stand-in is linked there. */
    private static final Path SU_LINK = Paths.get("/data/local/su");

    public static StubServer server;

    private StandIns() {
    }

    /**
     * Starts the server stand-in once, points the app's server settings at it, and puts the su
     * stand-in where the code looks for it, granting root.
     */
    public static StubServer install() throws IOException {
        // Robolectric's native graphics must first decode on the main thread: a first decode on
        // one of the app's background threads aborts or hangs the JVM.
        android.graphics.BitmapFactory.decodeFile("src/main/res/drawable/blue_btn.png");
        setRooted(true);
        setRootGranted(true);
        server = StubServer.start(new File("target/stub-server"));
        String base = server.baseUrl();
        // the app's server settings, pointed at the stand-in
        // - shell
        ShadowSystemProperties.override("bootanim_update_url", base + "/update/version.xml");
        ShadowSystemProperties.override("bootanim_rootapp_url", base + "/rootapp/DingDongRoot_kaijidonghua.apk");
        ShadowSystemProperties.override("bootanim_gamecenter_url", base + "/gamecenter/");
        // - online
        ShadowSystemProperties.override("bootanim_gallery_url", base + "/bootanimation");
        // the phone's storage has room for downloads (2 GB free)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // - ubc
        ShadowSystemProperties.override("com.baidu.yi.sdk.ubc.url", base + "/UBC.php");
        new File("/mnt/sdcard").mkdirs(); // the phone's card, where the statistics sample writes
        // - appdelivery
        ShadowSystemProperties.override("app_dev_web_server", base + "/appwebview/getWebView/getTabs");
        // the phone's media library
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(stubs.MediaProvider.class, "media");
        return server;
    }

    /** The device folder that the su stand-in works in. */
    public static File device() {
        String root = System.getenv("SU_DEVICE_ROOT");
        return new File(root != null ? root : "target/device");
    }

    /** Whether the su stand-in grants the app root (as a user answers su's prompt). */
    public static void setRootGranted(boolean granted) throws IOException {
        File denied = new File(device(), "su.denied");
        if (granted) {
            denied.delete();
        } else {
            device().mkdirs();
            denied.createNewFile();
        }
    }

    /**
     * Puts the su stand-in where the code looks for an su file, or takes it away (a phone that is
     * not rooted). The place is this machine's /data/local: take it away only inside a test, and
     * put it back in a finally block.
     */
    public static void setRooted(boolean rooted) throws IOException {
        if (rooted) {
            if (!Files.exists(SU_LINK, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                Files.createDirectories(SU_LINK.getParent());
                try {
                    Files.createSymbolicLink(SU_LINK, Paths.get("stubs/bin/su").toAbsolutePath());
                } catch (java.nio.file.FileAlreadyExistsException e) {
                    // another run put it there meanwhile
                }
            }
        } else if (Files.isSymbolicLink(SU_LINK)) {
            Files.delete(SU_LINK);
        }
    }

    /** Runs the main looper and waits in real time, so that background threads can post back. */
    public static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the app last asked to start, as the system would. */
    public static Activity startNext(Activity from) {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the views that are shown, in screen order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
