/*
 * Covers the launcher's third tab: videos listed from the media library and animations made from
 * picked pictures. Media files are produced with the ffmpeg command-line tool from generated
 * sources and dated with setLastModified, so order by date is under the test's control.
 * MediaScanner is installed as a shadow so the test can run the library scan itself. Helpers open
 * the tab, read the visible rows, pick grid cells, send touches and poll with await for up to 20
 * s. Activities started by the app are read back as recorded intents, with started() waiting for
 * one to appear.
 */
package com.calvilor.bootanimation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilor.bootanimation.MediaScanner;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.activity.AnimationPreviewActivity;
import com.calvilor.bootanimation.activity.LauncherActivity;
import com.calvilor.bootanimation.activity.SettingsActivity;
import com.calvilor.bootanimation.activity.VideoCutterActivity;
import com.calvilor.bootanimation.util.AnimationParser;
import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The launcher's third tab: videos from the media library, and animations made from pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScanner.class)
public class VideoSourceFragmentTest {

    /**
     * A file made by Debian's ffmpeg from a test source (a path under the shared storage folders,
     * DCIM, Movies..., or a full one), written at the given time.
     */
    private static File media(String path, long modified, String source, String... options) throws Exception {
        // Relative paths are resolved under the root of shared storage; absolute ones, such as a
        // camera output path, are used as given.
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStoragePublicDirectory(null), path);
        file.getParentFile().mkdirs();
        // -y overwrites an existing file, -v error keeps ffmpeg quiet and -f lavfi takes the
        // generated source as input. ffmpeg must be on the PATH, and its exit code must be 0.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source));
        command.addAll(List.of(options));
        command.add(file.getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        // The date is set after writing, since writing the file would otherwise stamp it with the
        // current time.
        file.setLastModified(modified);
        return file;
    }

    /** A two-second video. */
    private static File video(String path, long modified) throws Exception {
        // The source lasts two seconds, which is why the listed lengths read 00:02.
        return media(path, modified, "testsrc=duration=2:size=176x144:rate=10", "-pix_fmt", "yuv420p");
    }

    /** A picture of one colour. */
    private static File picture(String path, String colour, int width, int height, long modified) throws Exception {
        // Pictures always go under DCIM; one frame of a single colour at the given size.
        return media("DCIM/" + path, modified, "color=c=" + colour + ":s=" + width + "x" + height, "-frames:v", "1");
    }

    /** Lets the app run until the condition holds, for at most 20 s. */
    private static void await(BooleanSupplier condition) throws Exception {
        // At most 400 rounds of 50 ms, that is 20 s, before the test fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("waited 20 s", i < 400);
            StandIns.waitFor(50);
        }
    }

    /** The activity the app starts next, once it asks for one. */
    private static Intent started(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // The array holds the intent because getNextStartedActivity removes it from the queue, so
        // it can only be read once and must be kept.
        await(() -> (next[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Activity openTab() throws Exception {
        StandIns.install();
        // StandIns.install runs before the launcher is built; tab index 2 is the third tab, and
        // the pause lets its first load run.
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.getActionBar().getTabAt(2).select();
        StandIns.waitFor(300);
        return activity;
    }

    /**
     * Reads only the rows currently laid out as children of the list, so the result covers the
     * visible rows.
     */
    private static List<String> rows(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.videoList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The videos with their lengths and thumbnails, by date or by name, and a rescan. */
    @Test
    public void listsVideosSortsAndRescans() throws Exception {
        long now = System.currentTimeMillis();
        // b_new is 59 s newer than a_old, so the default date order puts it first; the sort menu
        // switches to name order.
        video("DCIM/Camera/b_new.mp4", now - 1000);
        video("Movies/a_old.3gp", now - 60000);
        Activity activity = openTab();
        await(() -> rows(activity, R.id.text1).equals(List.of("b_new.mp4", "a_old.3gp")));
        assertEquals(List.of("00:02", "00:02"), rows(activity, R.id.text2));
        ListView list = activity.findViewById(R.id.videoList);
        // The thumbnail arrives later and is set as a LayerDrawable background.
        await(() -> list.getChildAt(1).findViewById(R.id.image1).getBackground() instanceof LayerDrawable);

        shadowOf(activity).clickMenuItem(R.id.video_sort);
        await(() -> rows(activity, R.id.text1).equals(List.of("a_old.3gp", "b_new.mp4")));

        // a video the library has not seen yet, found by the rescan
        video("Movies/c.mp4", now);
        // The refresh asks for a rescan by broadcasting MEDIA_MOUNTED; the test then plays the
        // scanner's part: the started broadcast, the scan itself and the finished broadcast.
        shadowOf(activity).clickMenuItem(R.id.video_refresh);
        Intent mounted = shadowOf(activity.getApplication()).getBroadcastIntents().get(
                shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.MEDIA_MOUNTED", mounted.getAction());
        // the media scanner's part
        Uri volume = Uri.fromFile(Environment.getExternalStorageDirectory());
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, volume));
        MediaScanner.scan(activity, null);
        await(() -> rows(activity, R.id.text1).equals(List.of("a_old.3gp", "b_new.mp4", "c.mp4")));
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, volume));
        StandIns.waitFor(100);
        // The finish toast counts one video new to the list, c.mp4.
        assertEquals(activity.getString(R.string.scan_msg_finish, 1), ShadowToast.getTextOfLatestToast());
    }

    private static String cutterPath(Activity activity) throws Exception {
        Intent next = started(activity);
        assertEquals(VideoCutterActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("video_path");
    }

    /**
     * A tapped video, a recorded one, one picked in a file browser and one handed to the
     * app each open the cutter with their path, the last three once the scanner has listed them.
     */
    @Test
    public void videosOpenTheCutter() throws Exception {
        File clip = video("Movies/clip.mp4", System.currentTimeMillis());
        Activity activity = openTab();
        ListView list = activity.findViewById(R.id.videoList);
        await(() -> rows(activity, R.id.text1).equals(List.of("clip.mp4")));
        // The click uses the row's own view and id, as a real tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(clip.getPath(), cutterPath(activity));

        // the camera records into the file it is given
        ListView functions = activity.findViewById(R.id.listview_more_function);
        functions.performItemClick(functions.getChildAt(0), 0, 0);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File recorded = video(output.getPath(), System.currentTimeMillis());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(output));
        assertEquals(recorded.getPath(), cutterPath(activity));

        // the file browser hands back the library's entry of the video picked
        shadowOf(activity).clickMenuItem(R.id.video_file_browser);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
        Uri picked;
        // Looks up the library's _id for the clip by its _data path and builds the content URI a
        // file picker would hand back.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data=?", new String[] {clip.getPath()}, null)) {
            c.moveToFirst();
            picked = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(clip.getPath(), cutterPath(activity));

        File handed = video("Download/handed.mp4", System.currentTimeMillis());
        // A second launcher started with ACTION_VIEW on a file URI must also open the cutter with
        // that file's path.
        Activity second = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(handed))).setup().get();
        assertEquals(handed.getPath(), cutterPath(second));
    }

    /** Opens the pictures side and the named folder, giving the grid of its pictures. */
    private static GridView openFolder(Activity activity, String folder, String count) throws Exception {
        // The right-hand switch shows the picture folders. The folder's row is searched for by
        // name because the order of the folders is not fixed.
        activity.findViewById(R.id.right).performClick();
        ListView list = activity.findViewById(R.id.videoList);
        int[] at = {-1};
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.filename_textview);
                if (name != null && folder.equals(name.getText().toString())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        View row = list.getChildAt(at[0]);
        assertEquals(count, ((TextView) row.findViewById(R.id.filecount_textview)).getText().toString());
        list.performItemClick(row, at[0], list.getItemIdAtPosition(at[0]));
        GridView grid = activity.findViewById(R.id.gridview_pickimages);
        await(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        return grid;
    }

    private static void pick(GridView grid, int position) {
        // Grid children cover only the laid-out cells, so the position is made relative to the
        // first visible one.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.imageView1).performClick();
    }

    private static List<String> picked() {
        List<String> paths = new ArrayList<>();
        for (Object item : VideoSourceFragment.selectedImages) {
            paths.add(new File(((ImageItem) item).imagePath).getName());
        }
        return paths;
    }

    /**
     * The touch point is the centre of the target cell in its parent's coordinates; the down time
     * of 0 is shared by every event of a gesture.
     */
    private static void touch(View view, int action, View at) {
        float x = at.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() + at.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A folder's pictures, picking (the make button follows the count), removing a pick
     * from the strip, reordering in the drag grid, and back to the list.
     */
    @Test
    public void picksRemovesAndReordersPictures() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 5; i++) {
            // Dates step back one second per picture, so p1 is the newest and, newest first, takes
            // grid position 1.
            picture("Trip/p" + i + ".jpg", "blue", 64, 48, now - i * 1000);
        }
        picture("Other/x.jpg", "red", 64, 48, now);
        Activity activity = openTab();
        GridView grid = openFolder(activity, "Trip", "5");
        // the back entry, then the pictures newest first
        assertEquals(6, grid.getAdapter().getCount());
        Button make = activity.findViewById(R.id.pick_images_make_button);
        for (int i = 1; i <= 4; i++) {
            pick(grid, i);
        }
        assertEquals(List.of("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg"), picked());
        assertTrue(make.isEnabled());
        assertEquals(activity.getString(R.string.pick_images_make_anim_text, 4), make.getText().toString());
        LinearLayout strip = activity.findViewById(R.id.selected_image_layout);
        // Tapping a strip thumbnail removes that pick; with three picks left the make button turns
        // off, and a fourth pick turns it on again.
        strip.getChildAt(0).performClick();
        assertEquals(List.of("p2.jpg", "p3.jpg", "p4.jpg"), picked());
        assertEquals(3, strip.getChildCount());
        assertFalse(make.isEnabled());
        pick(grid, 5);
        assertTrue(make.isEnabled());

        // long press on the first cell of the drag grid, and drag it onto the second
        activity.findViewById(R.id.pick_image_click_up_button).performClick();
        StandIns.waitFor(200);
        GridView drag = activity.findViewById(R.id.gridview_dragview);
        assertEquals(4, drag.getChildCount());
        touch(drag, MotionEvent.ACTION_DOWN, drag.getChildAt(0));
        // Holding the main looper for 1.1 s turns the press into a long press, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(drag, MotionEvent.ACTION_MOVE, drag.getChildAt(1));
        touch(drag, MotionEvent.ACTION_UP, drag.getChildAt(1));
        StandIns.waitFor(500);
        // Dropping the first cell on the second swaps them: p2, p3 becomes p3, p2.
        assertEquals(List.of("p3.jpg", "p2.jpg", "p4.jpg", "p5.jpg"), picked());
        activity.findViewById(R.id.pick_image_click_down_button).performClick();
        for (int i = 0; i < 4; i++) {
            // The strip shows the very thumbnail views held by the picks, now in the new order.
            assertSame(((ImageItem) VideoSourceFragment.selectedImages.get(i)).thumbnail, strip.getChildAt(i));
        }

        activity.onBackPressed();
        // Back closes the picture grid, hiding it as INVISIBLE rather than GONE, and shows the
        // list again.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoList).getVisibility());
    }

    /**
     * Ten pictures, one of them twice the screen's size, made into an animation: the zip
     * holds desc.txt and the frames, which play in the order picked, its row is in the local list
     * and the preview opens on it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void makesAnAnimationFromPictures() throws Exception {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int w = screen.widthPixels;
        int h = screen.heightPixels;
        long now = System.currentTimeMillis();
        int[] colours = new int[10];
        for (int i = 0; i < 10; i++) {
            // Each picture gets its own colour: red 25·i, green 250 − 25·i, blue 0 or 200
            // alternating; for i = 3 that is (75, 175, 200), passed to ffmpeg as 0x4BAFC8.
            colours[i] = Color.rgb(25 * i, 250 - 25 * i, i % 2 * 200);
            String hex = String.format("0x%06X", colours[i] & 0xFFFFFF);
            // Picture s3 is twice the screen in each dimension; the others are 64×48. Dates step
            // back a second each, so s0 is newest and sits at grid position 1.
            picture("Show/s" + i + ".jpg", hex, i == 3 ? 2 * w : 64, i == 3 ? 2 * h : 48, now - i * 1000);
        }
        Activity activity = openTab();
        GridView grid = openFolder(activity, "Show", "10");
        for (int i = 1; i <= 10; i++) {
            // A cell not yet laid out cannot be tapped, so the grid scrolls by half its height
            // first.
            if (i > grid.getLastVisiblePosition()) {
                grid.scrollListBy(grid.getHeight() / 2);
                StandIns.waitFor(100);
            }
            pick(grid, i);
        }
        activity.findViewById(R.id.pick_images_make_button).performClick();
        Intent preview = started(activity);
        assertEquals(AnimationPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String zip = preview.getStringExtra("animation_path");
        try (ZipFile file = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry e : Collections.list(file.entries())) {
                names.add(e.getName());
                if (e.getName().startsWith("folder1/")) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(file.getInputStream(e), null, bounds);
                    // Every frame in folder1 fits the screen, so the oversized picture was scaled
                    // down.
                    assertTrue(e.getName(), bounds.outWidth <= w && bounds.outHeight <= h);
                }
            }
            assertTrue(names.contains("desc.txt"));
            // Eleven entries: desc.txt and the ten frames.
            assertEquals(11, names.size());
            // desc.txt gives the screen size and 1 frame per second, then one part that plays
            // folder1.
            assertEquals(w + " " + h + " 1\np 0 0 folder1\n",
                    new String(file.getInputStream(file.getEntry("desc.txt")).readAllBytes(), "UTF-8"));
        }
        AnimationParser parser = new AnimationParser(zip, 0, 10);
        assertTrue(parser.parse());
        for (int i = 0; i < 10; i++) {
            Bitmap frame = parser.nextFrame();
            int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
            // The centre pixel of each frame must match its picture's red and green within 12,
            // leaving room for JPEG loss and showing that the frames play in the order picked.
            assertTrue("frame " + i, Math.abs(Color.red(pixel) - Color.red(colours[i])) < 12
                    && Math.abs(Color.green(pixel) - Color.green(colours[i])) < 12);
        }
        // The new zip is registered once, under its path, with the app's zip provider, the source
        // of the local list's rows.
        try (Cursor c = activity.getContentResolver().query(AppPaths.ZIP_IMAGE_URI, null, "_data=?",
                new String[] {zip}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /** The tab menu's share and settings. */
    @Test
    public void sharesTheAppAndOpensSettings() throws Exception {
        Activity activity = openTab();
        shadowOf(activity).clickMenuItem(R.id.video_share);
        // Sharing goes through a chooser whose wrapped ACTION_SEND intent carries the app's share
        // text.
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text_in_bootfrag), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.video_setting);
        assertTrue(StandIns.startNext(activity) instanceof SettingsActivity);
    }
}
