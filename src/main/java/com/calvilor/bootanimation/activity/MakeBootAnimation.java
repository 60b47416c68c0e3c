/*
 * Shows progress while a BootImage view produces boot-animation frames from a video, then writes
 * the animation description file and starts a MakeAnimationZipTask. onCreate wipes the work
 * folders, counts flagged extracted images through a content provider as the frame total, and
 * registers this activity as the view's FrameListener and as the drawer's open/close listener.
 * onResume takes a screen wake lock and posts a MakeBootAnimationRunnable one second later, and
 * onPause releases the lock. The FrameListener callbacks onFrame and onFinish update the progress
 * widgets and, at the end, write desc.txt and run the zip task. Static helpers take the activity
 * as an argument to save the thumbnail, copy the zip and record it, with every name derived from
 * the "video_path" intent extra.
 */
package com.calvilor.bootanimation.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.FrameListener;
import com.calvilor.bootanimation.settings.AppSettings;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.widget.BootImage;
import com.calvilor.bootanimation.widget.DrawerCloseListener;
import com.calvilor.bootanimation.widget.DrawerOpenListener;
import com.calvilor.bootanimation.widget.SlidingDrawer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * onClick is an empty implementation, so only the frame and drawer listener interfaces carry
 * behaviour here.
 */
public class MakeBootAnimation extends Activity implements View.OnClickListener, FrameListener,
        DrawerOpenListener, DrawerCloseListener {

    private TextView progressTitle;
    private TextView imageVideoTitle;
    private TextView imageProgressPercent;
    private TextView imageProgressNumber;
    private ProgressBar progressBar;
    private ImageView hintImage;
    private SlidingDrawer slidingDrawer;
    private Handler handler;

    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
     * the activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set true by each onFrame with a nonzero frame total, and false when the total is zero or
     * when onFinish runs; volatile so a write on one thread is seen by another.
     */
    private volatile boolean animating = true;

    /**
     * Assigned in onCreate; hasVideoRecord, deleteFromMediaStore, decodeSampledBitmap,
     * getVideoDuration and onFinish read it, so they depend on onCreate having run.
     */
    Activity activity;
    ProgressDialog progressDialog;
    BootImage bootImage;
    /**
     * Changed only by markFinished; volatile so a thread other than the writer sees the update.
     */
    volatile boolean finished = false;
    /**
     * Still 0 when onCreate builds the first count label, so the label reads "0/0" until onFrame
     * replaces it.
     */
    private int frameCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boot_animate_main);

        bootImage = (BootImage) findViewById(R.id.boot_image);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.animate_slidingdrawer);
        slidingDrawer.initialize();
        slidingDrawer.setOnDrawerOpenListener((DrawerOpenListener) this);
        slidingDrawer.setOnDrawerCloseListener((DrawerCloseListener) this);

        progressTitle = (TextView) findViewById(R.id.animate_progress_title);
        imageVideoTitle = (TextView) findViewById(R.id.animate_image_video_title);
        imageProgressPercent = (TextView) findViewById(R.id.animate_image_progress_percent);
        imageProgressNumber = (TextView) findViewById(R.id.animate_image_progress_number);
        progressBar = (ProgressBar) findViewById(R.id.animate_image_progress);
        hintImage = (ImageView) findViewById(R.id.animate_image_hint);
        imageVideoTitle.setText(getString(R.string.animate_zip_msg));
        // The progress string resource is formatted with 0 and a literal "%" appended, matching
        // the format onFrame uses later.
        progressTitle.setText(getString(R.string.make_progress_title, 0) + "%");
        progressBar.setProgress(0);
        imageProgressPercent.setText("0%");
        StringBuilder sb = new StringBuilder().append("0").append("/").append(frameCount);
        String imageProgress = sb.toString();
        imageProgressNumber.setText(imageProgress);

        // Bound to the main looper, so the runnable posted in onResume runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        bootImage.setActivity((Activity) this);
        bootImage.setCallback(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while held; ON_AFTER_RELEASE resets the screen
        // timeout when it is released. The lock is only created here; onResume acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "MakeBootAnimate");
        // Runs after the labels are set, so the initial "0/0" text is not updated with this total.
        frameCount = queryFrameCount();
        activity = this;
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(getString(R.string.video_make_animate_title));
        // Runs on every creation, so files left in the work folders by an earlier run are removed
        // before new frames arrive.
        clearWorkDirs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.make_boot_animate_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true when the zip-image provider has at least one row whose _data equals the path.
     * The cursor is closed in finally on both the true and false paths.
     */
    private boolean hasVideoRecord(String filePath) {
        final String selection = "_data=?";
        final String[] selectionArgs = new String[] {
            filePath
        };
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(AppPaths.ZIP_IMAGE_URI,
                    AppPaths.MEDIA_PROJECTION, selection, selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes every zip-image row whose _data equals the path and returns the number removed. The
     * catch rethrows the same throwable unchanged.
     */
    final int deleteFromMediaStore(String path) {
        String filePath = path;
        final String selection = "_data=?";
        final String[] selectionArgs = new String[] {
            filePath
        };
        try {
            final ContentResolver resolver = activity.getContentResolver();
            int deleteCount = resolver.delete(AppPaths.ZIP_IMAGE_URI, selection, selectionArgs);
            return deleteCount;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, and the second decodes with a
     * sample size picked against a 144x108 dp target. Example: density 2 gives 288x216 px, and a
     * 1280x720 file has widthRatio 1280/288 = 4, so it decodes at about 320x180. It returns null
     * for a null path or on OutOfMemoryError.
     */
    final Bitmap decodeSampledBitmap(String path) {
        if (path != null) {
            try {
                BitmapFactory.Options optionsTemp = new BitmapFactory.Options();
                optionsTemp.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, optionsTemp);
                // Must be reset, otherwise the second decodeFile would again fill only the bounds
                // and return no bitmap.
                optionsTemp.inJustDecodeBounds = false;

                float density = activity.getResources().getDisplayMetrics().density;
                int reqWidthTemp = (int) (144 * density);
                int reqHeightTemp = (int) (108 * density);

                int width = optionsTemp.outWidth;
                int height = optionsTemp.outHeight;
                int inSampleSize = 1;
                // Together the two clauses mean "width exceeds the target" whatever the height, so
                // width wins whenever it is too large.
                if ((height > reqHeightTemp && width > reqWidthTemp)
                        || (height <= reqHeightTemp && width > reqWidthTemp)) {

                    int widthRatio = (int) ((float) width / reqWidthTemp);
                    if (widthRatio > 1) {
                        inSampleSize = widthRatio;
                    }

                } else if (height > reqHeightTemp && width <= reqWidthTemp) {
                    // Reached only when the width fits and the height does not. A truncated ratio
                    // of 1 leaves the sample size at 1.
                    int heightRatio = (int) ((float) height / reqHeightTemp);
                    if (heightRatio > 1) {
                        inSampleSize = heightRatio;
                    }
                }
                optionsTemp.inSampleSize = inSampleSize;
                return BitmapFactory.decodeFile(path, optionsTemp);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts rows in the extracted-image provider with _animate_flag "1". The sort order does not
     * change the count, and the result is 0 when no row matches.
     */
    private int queryFrameCount() {
        StringBuffer imageSelection = new StringBuffer();
        imageSelection.append("_animate_flag=?");
        final String[] imageSelectionArgs = new String[] {
            "1"
        };
        Cursor cursor = null;
        int imageCount = 0;
        try {
            cursor = getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
                    AppPaths.EXTRACT_IMAGE_PROJECTION, imageSelection.toString(),
                    imageSelectionArgs, "_display_name asc");
            if (cursor.moveToFirst()) {
                imageCount = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageCount;
    }

    // Saves the preview image next to the zip, rotated when the device orientation requires it.
    static void saveThumbnail(MakeBootAnimation animation) {
        boolean needRotate = BootAnimUtils.isAnimateRotate(animation);
        // The rotating branch runs only when isAnimateRotate is true and the orientation is not 90.
        // It turns the image -90 degrees and writes a JPEG at quality 85. Otherwise the extracted
        // image file is copied unchanged.
        if (needRotate && BootAnimUtils.getImageRotateDegree(animation) != 90) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-90.0F);
            // The image is decoded with the sampling above, so the rotated thumbnail is reduced in
            // size. The unrotated branch below copies the full-size file.
            Bitmap source = animation.decodeSampledBitmap(animation.bootImage.getFirstImagePath());
            // The filter flag makes createBitmap smooth the pixels while applying the rotation
            // matrix.
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
            String baseName = animation.getBaseName();
            File file = new File(AppPaths.ZIP_DIR + baseName + AppPaths.IMAGE_SUFFIX);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                rotated.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }
        // Non-rotated case: the first frame file is copied byte for byte to
        // <ZIP_DIR><baseName><IMAGE_SUFFIX>.
        String baseName = animation.getBaseName();
        File source = new File(animation.bootImage.getFirstImagePath());
        String target = AppPaths.ZIP_DIR + baseName + AppPaths.IMAGE_SUFFIX;
        BootAnimUtils.copyFile(source, new File(target));
    }

    /**
     * Copies the fixed working archive bootanimation_new.zip in ZIP_DIR to a name taken from the
     * video. For "clip.mp4" the copy is ZIP_DIR + "clip.zip", and any earlier file with that name
     * is deleted first.
     */
    static void copyZipToOutput(MakeBootAnimation animation) {
        String baseName = animation.getBaseName();
        File source = new File(AppPaths.ZIP_DIR + "bootanimation_new.zip");
        File target = new File(AppPaths.ZIP_DIR + baseName + ".zip");
        if (target.exists()) {
            target.delete();
        }
        BootAnimUtils.copyFile(source, target);
    }

    // Registers the generated zip and writes the source video path into a hidden file beside it.
    static void saveZipRecord(MakeBootAnimation animation) throws IOException {
        String baseName = animation.getBaseName();
        String zipPath = AppPaths.ZIP_DIR + baseName + ".zip";
        String imagePath = AppPaths.ZIP_DIR + baseName + AppPaths.IMAGE_SUFFIX;
        String zipName = baseName + ".zip";
        String imageName = baseName + AppPaths.IMAGE_SUFFIX;
        ContentValues values = new ContentValues();
        values.put("_data", zipPath);
        values.put("_display_name", zipName);
        values.put("_image_data", imagePath);
        values.put("_image_display_name", imageName);
        values.put("_video_data", animation.getVideoPath());
        // Boxed as an Integer because ContentValues.put has no primitive int overload taking an
        // Object key pair here; the value is whatever getVideoDuration returns, 0 when none is
        // found.
        values.put("_video_duration", Integer.valueOf(animation.getVideoDuration()));
        // Any existing row for the same zip path is removed before the insert, so remaking an
        // animation from the same video leaves one row for it.
        if (animation.hasVideoRecord(zipPath)) {
            animation.deleteFromMediaStore(zipPath);
        }
        animation.getContentResolver().insert(AppPaths.ZIP_IMAGE_URI, values);
        // The leading dot gives a hidden file on Unix-like file systems. For "clip" it is
        // ZIP_DIR + ".clip" and holds the source video path.
        String recordPath = AppPaths.ZIP_DIR + "." + animation.getBaseName();
        String videoPath = animation.getVideoPath();
        BufferedWriter writer = null;
        try {
            File file = new File(recordPath);
            // createNewFile does nothing when the file exists; the FileWriter then truncates it,
            // so the file holds only the latest path.
            file.createNewFile();
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(videoPath);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the shared volatile flag and always returns true.
     */
    static boolean markFinished(MakeBootAnimation animation) {
        animation.finished = true;
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // Every resume posts a fresh runnable, so pausing and resuming again schedules another one
        // a second later.
        handler.postDelayed(new MakeBootAnimationRunnable(this), 1000L);
        StatService.onResume(this);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a LauncherActivity already in the task and finishes any
     * activities stacked above it.
     */
    private void returnToLauncher() {
        Intent intent = new Intent();
        intent.setClass(this, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Menu input is ignored while the activity is finishing. The home button finishes it and opens
     * the launcher, and every other item is passed to onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (isFinishing()) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnToLauncher();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then the launcher is brought forward.
        super.onBackPressed();
        returnToLauncher();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Percent uses integer division: with frameCount 250 and frame 125 the progress is 12500/250 =
     * 50, and the label reads "125/250". The zero check comes first so the division never runs
     * with a zero divisor.
     */
    @Override
    public final void onFrame(int frame) {
        if (frameCount == 0x0) {
            animating = false;
            return;
        }

        animating = true;
        int progress = (frame * 100) / frameCount;
        StringBuilder sb = new StringBuilder().append(getString(R.string.make_progress_title, progress)).append("%");
        String promptString = sb.toString();
        progressTitle.setText(promptString);
        progressBar.setProgress(progress);
        imageProgressPercent.setText(progress + "%");
        StringBuilder sb2 = new StringBuilder().append(frame).append("/").append(frameCount);
        String imageProgress = sb2.toString();
        imageProgressNumber.setText(imageProgress);
    }

    /**
     * Writes the boot-animation desc file and then starts zipping. With a 1080x1920 display at 25
     * fps it writes "1080 1920 25", then "p 1 0 folder1" and "p 0 0 folder2". In that format a
     * count of 0 loops the part until boot completes, while 1 plays it once.
     */
    @Override
    public final void onFinish() {
        animating = false;
        String descFile = AppPaths.BOOTANIM_DESC;
        // The frame rate is the entry of the image_frame_value array at the saved frame-rate
        // index, so the index must stay within that array's bounds.
        int mFPS = getResources().getIntArray(R.array.image_frame_value)[AppSettings.getInstance(this)
                .getFrameRateIndex()];
        // Taken from the current display metrics, so the width and height follow the orientation
        // at the time onFinish runs.
        int mWidth = getResources().getDisplayMetrics().widthPixels;
        int mHeight = getResources().getDisplayMetrics().heightPixels;

        // desc.txt: "<width> <height> <fps>", then one line per part folder
        String descContent = String.format("%s %s %s", mWidth, mHeight, mFPS) + "\n"
                + String.format("p %s %s %s", 1, 0, "folder1") + "\n"
                + String.format("p %s %s %s", 0, 0, "folder2");
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(descFile);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter
                    .write(descContent + "\n");
        } catch (Exception e) {
            // On a write failure a long toast is shown and finish() is called, but execution still
            // continues past the finally to update the labels. The isFinishing check at the end
            // then skips the zip task.
            Toast t = Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.boot_scriper_error), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();
            finish();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        progressTitle.setText(getString(R.string.make_animate));

        imageVideoTitle.setText(getString(R.string.video_zip_ok));
        slidingDrawer.collapse();
        if (activity != null && !activity.isFinishing()) {
            // The task receives this activity and a zero byte and is executed with an empty
            // ArrayList array; it is started only while the activity is not finishing.
            new MakeAnimationZipTask(this, (byte) 0).execute(new ArrayList[0x0]);
        }
    }

    @Override
    public final void onOpen() {
        // The up arrow shows while the drawer is open, and onClose swaps back to the down arrow.
        hintImage.setImageResource(R.drawable.ic_bootanimation_arrow_up);
    }

    @Override
    public final void onClose() {
        hintImage.setImageResource(R.drawable.ic_bootanimation_arrow_down);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Deletes the entries of the parent directory of BOOTANIMATION_DIR (its path up to the last
     * '/'), then creates and empties FOLDER1_DIR and FOLDER2_DIR. File.delete does not remove
     * non-empty directories, so subfolders that still hold files survive the first loop.
     */
    private static void clearWorkDirs() {
        File[] portraitArcs;

        int endIndex = AppPaths.BOOTANIMATION_DIR.lastIndexOf('/');
        portraitArcs = new File(AppPaths.BOOTANIMATION_DIR.substring(0, endIndex)).listFiles();
        if (portraitArcs != null) {
            for (int i = 0; i < portraitArcs.length; i++) {
                portraitArcs[i].delete();
            }
        }

        File dir1 = new File(AppPaths.FOLDER1_DIR);
        dir1.mkdirs();
        portraitArcs = dir1.listFiles();
        if (portraitArcs != null) {
            for (int i = 0; i < portraitArcs.length; i++) {
                portraitArcs[i].delete();
            }
        }

        File dir2 = new File(AppPaths.FOLDER2_DIR);
        dir2.mkdirs();
        portraitArcs = dir2.listFiles();
        if (portraitArcs != null) {
            for (int i = 0; i < portraitArcs.length; i++) {
                portraitArcs[i].delete();
            }
        }
    }

    /**
     * Looks up the duration in the video provider by path first. If that yields 0, it reads the
     * duration metadata with MediaMetadataRetriever, returning 0 when the file is missing. The
     * retriever is released in finally even if reading fails.
     */
    final int getVideoDuration() throws IOException {
        Bundle extras = getIntent().getExtras();
        String videoPath = "";
        if (extras != null) {
            videoPath = extras.getString("video_path");
        }

        int duration = 0;
        String selection = "_data=?";
        final String[] selectionArgs = new String[] {
            videoPath
        };
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(AppPaths.VIDEO_URI,
                    AppPaths.VIDEO_PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                duration = cursor.getInt(cursor.getColumnIndex("duration"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (duration == 0) {
            File file = new File(videoPath);
            if (!file.exists()) {
                return 0;
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(videoPath);

                String time = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (time != null) {
                    duration = Integer.valueOf(time);
                }
            } finally {
                mediaMetadataRetriever.release();
            }
        }
        return duration;
    }

    /**
     * Character code 46 is '.', so "/sdcard/Movies/clip.mp4" gives startIndex after the last
     * separator and endIndex at the dot, yielding "clip". The path needs a dot after its last
     * separator, or substring throws.
     */
    final String getBaseName() {
        Bundle extras = getIntent().getExtras();
        String path = "";
        if (extras != null) {
            path = extras.getString("video_path");
        }

        int endIndex = path.lastIndexOf(46);
        int startIndex = path.lastIndexOf(File.separatorChar) + 1;
        return path.substring(startIndex, endIndex);
    }

    /**
     * Returns the raw "video_path" extra, or an empty string when the intent carries no extras.
     */
    final String getVideoPath() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras.getString("video_path") : "";
    }

}
