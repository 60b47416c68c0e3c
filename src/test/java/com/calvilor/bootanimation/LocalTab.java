package com.calvilor.bootanimation;

import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilor.bootanimation.activity.LauncherActivity;
import com.calvilor.bootanimation.util.AppPaths;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The local tab as a user reaches it, and the animations that other parts of the app (making from
 * a video, downloading) would have left on the phone.
 */
public final class LocalTab {

    /** The colours of the three frames of part0, in play order. */
    public static final int[] FRAME_COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    private LocalTab() {
    }

    /** Starts the launcher with the stand-ins and taps its first tab. */
    public static LauncherActivity open() throws Exception {
        StandIns.install();
        new File(StandIns.device(), "reboot.log").delete();
        new File(StandIns.device(), "data/local/bootanimation.zip").delete();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.getActionBar().setSelectedNavigationItem(0);
        StandIns.waitFor(500);
        return launcher;
    }

    /**
     * Writes a boot animation zip: desc.txt "8 8 30" and one part played the given number of times,
     * part0 with three 8x8 PNG frames of FRAME_COLORS.
     */
    public static File zip(File file, int times) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("desc.txt"));
            out.write(("8 8 30\np " + times + " 0 part0\n").getBytes("UTF-8"));
            for (int i = 0; i < FRAME_COLORS.length; i++) {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
                for (int p = 0; p < 64; p++) {
                    image.setRGB(p % 8, p / 8, FRAME_COLORS[i]);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                out.putNextEntry(new ZipEntry("part0/00" + i + ".png"));
                out.write(png.toByteArray());
            }
        }
        return file;
    }

    /**
     * An animation made from the video at videoPath, as MakeBootAnimation leaves it: the zip in
     * ZIP_DIR, its row, and the hidden record naming the video. Returns the zip.
     */
    public static File made(LauncherActivity launcher, String name, String videoPath) throws Exception {
        return made(launcher, name, videoPath, 4);
    }

    /** The same, its part played the given number of times. */
    public static File made(LauncherActivity launcher, String name, String videoPath, int times)
            throws Exception {
        File zip = zip(new File(AppPaths.ZIP_DIR + name + ".zip"), times);
        ContentValues values = new ContentValues();
        values.put("_data", zip.getPath());
        values.put("_display_name", name + ".zip");
        values.put("_image_data", AppPaths.ZIP_DIR + name + ".jpg");
        values.put("_image_display_name", name + ".jpg");
        values.put("_video_data", videoPath);
        values.put("_video_duration", 3000);
        launcher.getContentResolver().insert(AppPaths.ZIP_IMAGE_URI, values);
        Files.write(new File(AppPaths.ZIP_DIR + "." + name).toPath(), videoPath.getBytes("UTF-8"));
        until(() -> row(launcher, name) != null);
        return zip;
    }

    /** The row whose title is title, as shown on the list. */
    public static View row(LauncherActivity launcher, String title) {
        ListView list = launcher.findViewById(R.id.animate_videoList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.text1);
            if (text != null && title.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Taps "set as" on the row and waits until its spinner closes. */
    public static void apply(LauncherActivity launcher, String title) throws Exception {
        tap(launcher, title, R.id.btn_apply_animate);
        // the last spinner shown (the install's outcome may already be showing over it)
        android.app.Dialog spinner = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog) {
                spinner = dialog;
            }
        }
        assertNotNull(spinner);
        android.app.Dialog shown = spinner;
        until(() -> !shown.isShowing());
    }

    /** Opens the row's action buttons and taps the one with buttonId. */
    public static void tap(LauncherActivity launcher, String title, int buttonId) throws Exception {
        View row = row(launcher, title);
        assertNotNull(title, row);
        if (row.findViewById(R.id.expandable).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.expandable_toggle_button).performClick();
        }
        row.findViewById(buttonId).performClick();
        StandIns.waitFor(100);
    }

    /** Waits, running the main looper, until done holds; fails after 30 s. */
    public static void until(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 30 s in vain");
            }
            StandIns.waitFor(50);
        }
    }

    /** Whether the device folder holds data/local/bootanimation.zip with the zip's bytes. */
    public static boolean installed(File zip) throws Exception {
        File onDevice = new File(StandIns.device(), "data/local/bootanimation.zip");
        return onDevice.isFile()
                && java.util.Arrays.equals(Files.readAllBytes(onDevice.toPath()), Files.readAllBytes(zip.toPath()));
    }

    /** The reboots that the su stand-in recorded since open(). */
    public static int reboots() {
        File log = new File(StandIns.device(), "reboot.log");
        try {
            return log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
