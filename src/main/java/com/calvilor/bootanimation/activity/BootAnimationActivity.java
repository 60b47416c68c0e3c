/*
 * Extracts frames from one video and lets the user pick which to keep. onCreate reads the video
 * path from the launching intent, gets its duration and resolution, clears earlier frame rows and
 * image files, and starts FfmpegManager's frame conversion. Each new frame passed to
 * onFrameExtracted becomes a row under EXTRACT_IMAGE_URI, and loader 1 reloads the cursor behind
 * the grid adapter. selectedPaths holds the picked row ids as strings and is shared with the
 * adapter; users fill it by tapping, selecting all or keeping every nth frame, then export or
 * build an animation from the menu. The extracting flag gates Back and the interval presets, and
 * onPause releases the wake lock and cancels extraction.
 */
package com.calvilor.bootanimation.activity;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.GestureForwarder;
import com.calvilor.bootanimation.async.PreviewControl;
import com.calvilor.bootanimation.async.TaskCallback;
import com.calvilor.bootanimation.model.MediaGridAdapter2;
import com.calvilor.bootanimation.settings.AppSettings;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.video.FfmpegManager;
import com.calvilor.bootanimation.widget.DrawerCloseListener;
import com.calvilor.bootanimation.widget.DrawerOpenListener;
import com.calvilor.bootanimation.widget.MediaGridView;
import com.calvilor.bootanimation.widget.SlidingDrawer;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BootAnimationActivity extends Activity implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, TaskCallback, PreviewControl, DrawerOpenListener,
        DrawerCloseListener {
    private static final String TAG = BootAnimationActivity.class
            .getSimpleName();

    private LinearLayout noLocalVideoHint;

    private ImageView hintImage;

    private TextView deleteVideoText;

    TextView makeProgressTitle;

    TextView makeImageVideoTitle;

    TextView makeImageVideoSolution;

    TextView makeImageVideoDuration;

    TextView makeImageProgressPercent;

    TextView makeImageProgressNumber;

    ProgressBar makeImageProgress;

    ProgressDialog exportProgressDialog;

    AlertDialog exportDialog;

    SlidingDrawer slidingDrawer;

    GestureDetector gestureDetector;

    private AppSettings appSettings;

    AnimationDirObserver folderObserver;

    FfmpegManager videoExtractor;

    /**
     * File names of frames already recorded. Its size is the running frame count used for progress
     * and for the limit checks, and repeated names are ignored.
     */
    ArrayList extractedPaths;

    /**
     * Ids of picked rows in the extracted-image table, as decimal strings. The same list object is
     * handed to the adapter in onCreate, so changing it changes what the grid shows as selected.
     */
    ArrayList selectedPaths;

    Context context;

    private PowerManager.WakeLock wakeLock;

    Handler handler;

    MediaGridView videoGrid;

    MediaGridAdapter2 adapter;

    Cursor cursor;

    /**
     * Starts true, so Back asks for confirmation until something clears it; the interval presets
     * refuse to run while it is true.
     */
    volatile boolean extracting = true;

    volatile boolean exportDone = false;

    /**
     * Set the first time the success dialog is built and reset when any menu item is chosen, so
     * each export shows that dialog at most once; while it is true, onLoadFinished does not re-add
     * flagged rows to the selection.
     */
    volatile boolean exportDialogShown = false;

    private boolean selectionMode = false;

    /**
     * True when at least one grid item is not in selectedPaths, as computed by toggleSelection and
     * selectEveryNth.
     */
    boolean someUnselected = false;

    private boolean landscape = false;

    /**
     * Makes the 150-frame toast in onFrameExtracted appear only once.
     */
    boolean limitWarned = false;

    /**
     * Whole seconds, truncated from milliseconds: 12,345 ms becomes 12.
     */
    int durationSeconds = 0;

    private int videoWidth = 0;

    private int videoHeight = 0;

    int selectedCount = 0;

    int totalCount = 0;

    /**
     * Starts at -1 so that the first non-empty cursor count seen in onComplete always differs from
     * it.
     */
    private int lastCount = -1;

    /**
     * Frames taken per second of video, read from R.array.extract_frequency_value at the index
     * stored in AppSettings.
     */
    private int extractFrequency = 0;

    /**
     * Upper bound on frames, durationSeconds * extractFrequency; a 30 s video at 2 per second
     * gives 60.
     */
    int maxFrames = 0;

    private int defaultSize = 225;

    String videoPath = "";

    private String screenSize = "";

    private AdapterView.OnItemClickListener onItemClickListener = new BootAnimationItemClickListener(
            this, (byte) 0);

    private Button deleteButton = null;

    private View actionBarView = null;

    /**
     * Walks the files directly inside the export directory. Each one is deleted from disk, and
     * then its MediaStore image row is deleted by matching DATA to the file's absolute path, so
     * the gallery stops listing it.
     */
    static void deleteExportedImages(BootAnimationActivity activity) {
        File dir = new File(AppPaths.EXPORT_IMAGE_DIR);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
                String[] selectionArgs = {
                    files[i].getAbsolutePath()
                };
                activity.context.getContentResolver().delete(
                        AppPaths.IMAGE_EXTERNAL_URI,
                        MediaStore.Video.Media.DATA + "=?", selectionArgs);
            }
        }
    }

    /**
     * Any earlier success dialog is dismissed first, so two are never stacked. A new one is built
     * only while exportDialogShown is false; both buttons get listener objects built from this
     * activity.
     */
    static void showExportSuccessDialog(BootAnimationActivity activity) {
        if (activity.exportDialog != null) {
            activity.exportDialog.dismiss();
            activity.exportDialog = null;
        }
        if (!activity.exportDialogShown) {
            activity.exportDialogShown = true;
            String message = activity
                    .getString(R.string.export_animate_success);
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(
                    activity.context, 0);
            activity.exportDialog = new AlertDialog.Builder(themeWrapper)
                    .setTitle(R.string.browser_image)
                    .setMessage(message)
                    .setNegativeButton(activity.getString(R.string.cancel),
                            new DismissAndRefreshClickListener(activity))
                    .setPositiveButton(activity.context.getString(R.string.ok),
                            new OpenImageClickListener(activity)).create();
            activity.exportDialog.show();
        }
    }

    /**
     * Keeps the rows at cursor positions 0, n, 2n and so on. With 7 rows and n = 3, positions 0, 3
     * and 6 are picked, so 3 ids end up selected. The cursor's position is saved first and
     * restored afterwards because the adapter reads from the same cursor.
     */
    private void selectEveryNth(int n) {
        int index = cursor.getPosition();
        int i = 0;
        selectedPaths.clear();
        if (cursor.moveToFirst()) {
            do {
                if (i % n == 0) {
                    // Column 0 is the row id; it is stored as a string in the same form used by
                    // selectAllVideos and onLoadFinished, so contains() comparisons match.
                    selectedPaths.add("" + cursor.getInt(0));
                }
                i++;
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(index);
        adapter.notifyDataSetInvalidated();
        selectedCount = selectedPaths.size();
        totalCount = videoGrid.getCount();

        // Selection mode means every grid item is picked; any shorter selection turns it off and
        // marks that some are unselected.
        if (totalCount == selectedCount) {
            setSelectionMode(true);
            someUnselected = false;
        } else {
            setSelectionMode(false);
            someUnselected = true;
        }
        getString(R.string.select_video_count, "" + selectedCount);
    }

    /**
     * Flips one id in or out of the selection, then recomputes the counts the same way
     * selectEveryNth does. notifyDataSetChanged redraws the grid so the changed item shows its new
     * state.
     */
    static void toggleSelection(BootAnimationActivity activity, String id) {
        if (activity.selectedPaths.contains(id)) {
            activity.selectedPaths.remove(id);
        } else {
            activity.selectedPaths.add(id);
        }
        int size = activity.selectedPaths.size();
        activity.selectedCount = size;
        activity.totalCount = activity.videoGrid.getCount();
        if (activity.totalCount == activity.selectedCount) {
            activity.setSelectionMode(true);
            activity.someUnselected = false;
        } else {
            activity.setSelectionMode(false);
            activity.someUnselected = true;
        }
        activity.getString(R.string.select_video_count, "" + size);
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * Copies one frame file by name from the extraction directory to the animation directory. For
     * a name N the paths are EXTRACT_IMAGE_DIR + N + IMAGE_SUFFIX and ANIMATION_IMAGE_DIR + N +
     * IMAGE_SUFFIX, so N must be given without the suffix.
     */
    static void copyToAnimation(String name) {
        String target = AppPaths.ANIMATION_IMAGE_DIR + name
                + AppPaths.IMAGE_SUFFIX;
        String source = AppPaths.EXTRACT_IMAGE_DIR + name
                + AppPaths.IMAGE_SUFFIX;
        BootAnimUtils.copyFile(new File(source), new File(target));
    }

    /**
     * The action bar title shows the adapter's item count while every item is selected and 0
     * otherwise.
     */
    private void setSelectionMode(boolean b) {
        selectionMode = b;
        int count = selectionMode ? adapter.getCount() : 0;
        String title = getString(R.string.select_video_count, "" + count);
        getActionBar().setTitle(title);
    }

    /**
     * Sets _animate_flag to 1 on the single row whose _id equals id. It returns the number of rows
     * the provider reports as updated, or 0 when id is null without any query.
     */
    static int markAnimate(BootAnimationActivity activity, String id) {
        int count = 0;
        if (id != null) {
            StringBuilder where = new StringBuilder("_id in (");
            if (id != null && !"".equals(id)) {
                where.append(id);
            }
            where.append(")");
            ContentValues values = new ContentValues();
            values.put("_animate_flag", Integer.valueOf(1));
            String[] selectionArgs = {
                id
            };
            count = activity.getContentResolver().update(
                    AppPaths.EXTRACT_IMAGE_URI, values, "_id=?", selectionArgs);
        }
        return count;
    }

    /**
     * Fallback source for duration and size: the video's row in the MediaStore video table,
     * matched by file path. Duration is stored in milliseconds and divided by 1000. The resolution
     * text is split on 'x', so "1280x720" gives width 1280 and height 720. When the column is
     * null, 720x540 is used. If no row matches, the fields keep their previous values.
     */
    private void loadVideoInfo(String videoPath2) {
        String where = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = {
            videoPath2
        };
        Cursor cursor = null;
        try {
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION,
                    "resolution"
            };
            cursor = getContentResolver().query(AppPaths.VIDEO_EXTERNAL_URI,
                    projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                durationSeconds = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;

                String resolution = cursor.getString(cursor
                        .getColumnIndex("resolution"));
                if (resolution != null) {
                    String[] array = resolution.split("x");
                    videoWidth = Integer.valueOf(array[0]);
                    videoHeight = Integer.valueOf(array[1]);
                } else {
                    videoWidth = 720;
                    videoHeight = 540;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only paths not seen before and containing IMAGE_SUFFIX count. count is the size the list
     * would have after adding this path. Past maxFrames the task is cancelled; the first time
     * count reaches 150, a toast is shown and the task is cancelled; in both cases the frame is
     * not recorded. Otherwise the frame is recorded, the progress views update, and a row is
     * inserted.
     */
    static void onFrameExtracted(BootAnimationActivity activity, String path) {
        if (!activity.extractedPaths.contains(path)
                && path.contains(AppPaths.IMAGE_SUFFIX)) {
            int count = activity.extractedPaths.size() + 1;
            if (count > activity.maxFrames) {
                activity.videoExtractor.cancelTask(activity);
            } else if (count > 149 && !activity.limitWarned) {
                activity.limitWarned = true;
                Toast toast = Toast.makeText(activity,
                        activity.getString(R.string.animate_more),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                activity.videoExtractor.cancelTask(activity);
            } else {
                activity.extractedPaths.add(path);
                // The name is the path minus its last extension; it is later rebuilt into the full
                // path under EXTRACT_IMAGE_DIR.
                String name = path.substring(0, path.lastIndexOf('.'));
                if (activity.durationSeconds == 0) {
                    activity.extracting = false;
                } else {
                    activity.extracting = true;
                    // Integer percentage: frame 15 of 60 gives 25.
                    int percent = count * 100 / activity.maxFrames;
                    activity.makeProgressTitle.setText(activity.getString(
                            R.string.extract_progress_title, percent) + "%");
                    activity.makeImageVideoTitle.setText(activity.getString(
                            R.string.make_progress_msg,
                            activity.getVideoName()));
                    activity.makeImageProgress.setProgress(percent);
                    activity.makeImageProgressPercent.setText(percent + "%");
                    String progressText = count + "/" + activity.maxFrames;
                    activity.makeImageProgressNumber.setText(progressText);
                }
                // The new row starts with _animate_flag 0, meaning not yet marked for the
                // animation. reloadCursor then makes the grid pick it up.
                ContentValues values = new ContentValues();
                values.put("_display_name", name);
                values.put("_data", AppPaths.EXTRACT_IMAGE_DIR + name
                        + AppPaths.IMAGE_SUFFIX);
                values.put("_animate_flag", Integer.valueOf(0));
                activity.getContentResolver().insert(
                        AppPaths.EXTRACT_IMAGE_URI, values);
                activity.reloadCursor();
            }
        }
    }

    /**
     * Loader 1 is created on first use. A loader that exists but is not started is restarted, and
     * a running one is forced to reload, so each call leads to a fresh query.
     */
    final void reloadCursor() {
        Loader<Cursor> loader = getLoaderManager().getLoader(1);
        if (loader == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            if (!loader.isStarted()) {
                getLoaderManager().restartLoader(1, null, this);
            } else {
                loader.forceLoad();
            }
        }
    }

    /**
     * Empties the directory holding extracted frames and the one holding animation frames. Each is
     * found by taking the text before the last '/' of the directory constant. Only files directly
     * inside are deleted, and a missing directory (null list) is skipped. Each directory's marker
     * file is then created if absent; a failure to create it only prints a stack trace.
     */
    private static void prepareDirectories() {

        int pos = AppPaths.EXTRACT_IMAGE_DIR.lastIndexOf('/');
        String dir = AppPaths.EXTRACT_IMAGE_DIR.substring(0, pos);
        File parentDir = new File(dir);
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        File nomediaFile = new File(AppPaths.EXTRACT_NOMEDIA);
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        pos = AppPaths.ANIMATION_IMAGE_DIR.lastIndexOf('/');
        dir = AppPaths.ANIMATION_IMAGE_DIR.substring(0, pos);
        parentDir = new File(dir);
        files = parentDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        File animateNomediaFile = new File(AppPaths.ANIMATION_NOMEDIA);
        if (!animateNomediaFile.exists()) {
            try {
                animateNomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text between the last separator and the last '.' of videoPath, so
     * "/sdcard/Movies/clip.mp4" gives "clip". The path must have a '.' after its last separator
     * for the substring bounds to hold.
     */
    final String getVideoName() {
        int pos = videoPath.lastIndexOf('.');
        int pos2 = videoPath.lastIndexOf(File.separatorChar);
        String videoName = videoPath.substring(pos2 + 1, pos);

        return videoName;
    }

    /**
     * The "video_path" extra is tried first, then the path of the intent's data URI. When neither
     * yields a path, a toast is shown and finish() is called, but the value is still returned;
     * onCreate stops only when it is null.
     */
    private String readVideoPath() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoPath = bundle.getString("video_path");
        }

        if (videoPath == null || "".equals(videoPath)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                videoPath = uri.getPath();
            } else {
                Toast.makeText(this, R.string.input_path_error,
                        Toast.LENGTH_LONG).show();
            }
        }

        if (videoPath == null || "".equals(videoPath)) {
            Toast.makeText(this, R.string.input_path_error, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
        return videoPath;
    }

    /**
     * Runs when extraction ends. It collapses the drawer, schedules the delayed runnable from
     * scheduleFinish, shows the finished texts, and selects every extracted frame.
     */
    static void onExtractFinished(BootAnimationActivity activity) {
        activity.slidingDrawer.collapse();
        activity.scheduleFinish();
        activity.makeProgressTitle.setText(activity
                .getString(R.string.make_image_ok));
        activity.makeImageVideoTitle.setText(activity.getString(
                R.string.make_progress_msg_ok, activity.getVideoName()));
        activity.selectAllVideos();
    }

    final void selectAllVideos() {
        selectionMode = true;
        // The grid's cursor is reloaded in the background and may still lack the frames added
        // last, so the ids are read afresh.
        Cursor all = getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
                AppPaths.EXTRACT_IMAGE_PROJECTION, null, null,
                MediaStore.Video.Media.DISPLAY_NAME + " asc");
        // The previous selection is dropped, so the result is exactly the current rows, in
        // display-name order.
        selectedPaths.clear();
        if (all.moveToFirst()) {
            do {
                selectedPaths.add("" + all.getInt(0));
            } while (all.moveToNext());
        }

        all.close();
        adapter.notifyDataSetInvalidated();
        selectedCount = 0;
        getString(R.string.select_video_count, "" + adapter.getCount());

    }

    /**
     * At least three frames must be picked before the animation task starts; otherwise only a
     * toast is shown.
     */
    final void startMakeAnimate() {
        if (selectedPaths.size() > 2) {
            new ExtractFramesTask(this, (byte) 0).execute();
        } else {
            Toast.makeText(this, getString(R.string.select_nothing),
                    Toast.LENGTH_LONG).show();
        }

    }

    final void scheduleFinish() {
        HideViewRunnable runnable = new HideViewRunnable(this);
        // Runs on the main looper about 2000 ms later, after the finished texts have had time to
        // show.
        handler.postDelayed(runnable, 2000);
    }

    /**
     * The extraction is over, whichever way it ended: Back leaves without asking, grid taps and
     * the interval presets work again.
     */
    final void hideAndReleaseParser() {
        extracting = false;
    }

    /**
     * Copies the frame whose row has this _id into the animation directory, by its display name.
     */
    final void scaleImage(String id) {
        Cursor c = null;
        try {
            c = getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
                    AppPaths.EXTRACT_IMAGE_PROJECTION, "_id=?", new String[] {
                        id
                    }, null);
            if (c != null && c.moveToFirst()) {
                copyToAnimation(c.getString(c.getColumnIndex("_display_name")));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Every picked frame is marked; the progress updates still queued then show the finished
     * state.
     */
    final void finishExport() {
        exportDone = true;
    }

    /**
     * Leaves the export directory empty and in place for a new export, sub-folders included.
     */
    final void emptyDirectory() {
        BootAnimUtils.deleteRecursively(AppPaths.EXPORT_IMAGE_DIR);
        new File(AppPaths.EXPORT_IMAGE_DIR).mkdirs();
    }

    /**
     * Clears the animation directory the same way prepareDirectories does and recreates its marker
     * file. It then resets _animate_flag to 0 on every row in the activity's cursor, one update
     * per row. The cursor is left on its first row.
     */
    static void clearAnimationImages(BootAnimationActivity activity) {
        int pos = AppPaths.ANIMATION_IMAGE_DIR.lastIndexOf('/');
        String dir = AppPaths.ANIMATION_IMAGE_DIR.substring(0, pos);
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        File animateNomediaFile = new File(AppPaths.ANIMATION_NOMEDIA);
        if (!animateNomediaFile.exists()) {
            try {
                animateNomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // reset the animate flag of every extracted frame
        if (activity.cursor.moveToFirst()) {
            int index = activity.cursor.getPosition();
            do {
                String[] selectionArgs = {
                    String.valueOf(activity.cursor.getInt(0))
                };
                ContentValues values = new ContentValues();
                values.put("_animate_flag", Integer.valueOf(0));
                activity.getContentResolver().update(
                        AppPaths.EXTRACT_IMAGE_URI, values, "_id=?",
                        selectionArgs);
            } while (activity.cursor.moveToNext());
            activity.cursor.moveToPosition(index);
        }
    }

    /**
     * Replaces any earlier progress dialog with a new spinner. Back and outside touches cannot
     * close it, so code must dismiss it when the export ends.
     */
    static void showExportProgressDialog(BootAnimationActivity activity) {
        if (activity.exportProgressDialog != null) {
            activity.exportProgressDialog.dismiss();
            activity.exportProgressDialog = null;
        }
        activity.exportProgressDialog = new ProgressDialog(
                new ContextThemeWrapper(activity, 0));
        activity.exportProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.exportProgressDialog.setMessage(activity
                .getString(R.string.export_dialog_msg));
        activity.exportProgressDialog.setCanceledOnTouchOutside(false);
        activity.exportProgressDialog.setCancelable(false);
        activity.exportProgressDialog.show();
    }

    @Override
    public final void onOpen() {
        hintImage.setImageResource(R.drawable.ic_bootanimation_arrow_up);
    }

    @Override
    public final void onClose() {
        hintImage.setImageResource(R.drawable.ic_bootanimation_arrow_down);
    }

    /**
     * totalCount becomes the row count, or -1 when there are no rows; the empty hint is shown only
     * in the empty case.
     */
    @Override
    public final void onComplete() {
        if (cursor != null) {
            totalCount = cursor.getCount();
            boolean noVideo = true;
            if (totalCount > 0) {
                noVideo = false;
            } else {
                totalCount = -1;
            }

            if (noVideo) {
                noLocalVideoHint.setVisibility(View.VISIBLE);
            } else {
                noLocalVideoHint.setVisibility(View.GONE);
                if (lastCount != cursor.getCount()) {
                    lastCount = cursor.getCount();
                }
            }
        }
    }

    /**
     * Each PreviewControl callback only posts a runnable to the main-looper handler, so its UI
     * work runs on the main thread whichever thread makes the call.
     */
    @Override
    public final void start() {
        handler.post(new ExtractSuccessRunnable(this));
    }

    @Override
    public final void stop() {
        handler.post(new ExtractUnsupportedRunnable(this));
    }

    @Override
    public final void release() {
        handler.post(new ExtractDoneRunnable(this));
    }

    @Override
    public void onBackPressed() {
        // Once extraction is over, Back leaves at once; during extraction a non-cancelable
        // confirmation dialog decides.
        if (!extracting) {
            finish();
        } else {
            String message = getString(R.string.exit_from_extract_dialog);
            TitleMessageDialog dialog = new TitleMessageDialog(this);
            dialog.setTitle(getString(R.string.exit_from_extract_title));
            dialog.setMessage(message);
            dialog.setOkListener(new ExitDialogClickListener(this, dialog));
            dialog.setCancelListener(new CancelDialogClickListener(this, dialog));
            dialog.setOnKeyListener(new BackKeyDismissListener(this));
            dialog.setOkText(getString(R.string.ok));
            dialog.setCancelText(getString(R.string.cancel));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_delete_video:
                // The delete-bar button toggles. When everything is selected it clears the
                // selection and leaves selection mode; otherwise it selects every frame.
                if (selectionMode) {
                    if (someUnselected) {
                        someUnselected = false;
                    }
                    selectedPaths.clear();
                    selectedCount = 0;
                    selectionMode = false;
                    adapter.notifyDataSetInvalidated();
                } else {
                    selectAllVideos();
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: old rows and files are cleared, the video is measured, the views and
        // the lists are set up, and extraction starts last, because its callbacks use all of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extracted_frame);

        // remove all previously extracted frame records
        Cursor tmpCursor = null;
        try {
            StringBuilder ids = new StringBuilder();
            tmpCursor = getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
                    AppPaths.EXTRACT_IMAGE_PROJECTION, null, null,
                    MediaStore.Video.Media.DISPLAY_NAME + " asc");
            // Ids are joined as "1, 2, 3" into one IN clause, so every earlier frame row goes in a
            // single delete.
            if (tmpCursor.moveToFirst()) {
                do {
                    String id = "" + tmpCursor.getInt(0);
                    if (ids.length() > 0) {
                        ids.append(", ");
                    }
                    ids.append(id);
                } while (tmpCursor.moveToNext());
            }
            String where = MediaStore.Video.Media._ID + " IN("
                    + ids.toString() + ")";
            int count = getContentResolver().delete(AppPaths.EXTRACT_IMAGE_URI,
                    where, null);
            Log.d(TAG, "delete count:" + count);
        } finally {
            if (tmpCursor != null) {
                tmpCursor.close();
            }
        }

        // Run after the rows are deleted, so both the table and the frame directories start empty.
        prepareDirectories();

        String videoPath = readVideoPath();
        if (videoPath == null) {
            return;
        }
        File videoFile = new File(videoPath);
        // MediaMetadataRetriever is tried first. loadVideoInfo is used when the file is missing,
        // when duration or width metadata is absent, or when any exception is thrown. The
        // retriever is released in finally on both success and failure.
        if (videoFile.exists()) {
            // Load Video info
            try {
                MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
                try {
                    mediaRetriever.setDataSource(videoPath);
                    String duration = mediaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration != null) {
                        // Metadata duration is milliseconds as text: "12345" becomes 12 seconds.
                        durationSeconds = Integer.valueOf(duration) / 1000;
                        String width = mediaRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        if (width != null) {
                            videoWidth = Integer.valueOf(width);
                            videoHeight = Integer
                                    .valueOf(mediaRetriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        } else {
                            loadVideoInfo(videoPath);
                        }
                    } else {
                        loadVideoInfo(videoPath);
                    }
                } finally {
                    mediaRetriever.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadVideoInfo(videoPath);
            }
        } else {
            loadVideoInfo(videoPath);
        }

        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        slidingDrawer.initialize();

        noLocalVideoHint = (LinearLayout) findViewById(R.id.no_local_Video_hint);

        actionBarView = getLayoutInflater().inflate(
                R.layout.actionbar_delete_buttons, null);
        deleteVideoText = (TextView) actionBarView
                .findViewById(R.id.text_delete_video);
        deleteButton = (Button) actionBarView.findViewById(R.id.bt_delete_video);
        deleteButton.setOnClickListener(this);

        makeProgressTitle = (TextView) findViewById(R.id.make_progress_title);
        makeImageVideoTitle = (TextView) findViewById(R.id.make_image_video_title);
        makeImageVideoSolution = (TextView) findViewById(R.id.make_image_video_solution);
        makeImageVideoDuration = (TextView) findViewById(R.id.make_image_video_duration);
        makeImageProgressPercent = (TextView) findViewById(R.id.make_image_progress_percent);
        makeImageProgressNumber = (TextView) findViewById(R.id.make_image_progress_number);
        makeImageProgress = (ProgressBar) findViewById(R.id.make_image_progress);
        hintImage = (ImageView) findViewById(R.id.make_image_hint);

        String resolution = videoWidth + "x" + videoHeight;
        makeImageVideoSolution.setText(getString(
                R.string.make_progress_resolution, resolution));
        makeImageVideoDuration.setText(getString(
                R.string.make_progress_duration,
                BootAnimUtils.formatDuration(durationSeconds * 1000)));
        makeProgressTitle.setText(
                getString(R.string.extract_progress_title, 0) + "%");
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerCloseListener(this);
        context = this;
        selectedPaths = new ArrayList(maxFrames);
        videoExtractor = FfmpegManager.getInstance(context);
        folderObserver = new AnimationDirObserver(this,
                AppPaths.EXTRACT_IMAGE_DIR);
        // Bound to the main looper so runnables posted from other threads touch views safely.
        handler = new Handler(Looper.getMainLooper());
        appSettings = AppSettings.getInstance(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on during extraction; onResume acquires it and onPause releases it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "ExtractedFrameActivity");

        int[] extractFrequencyValue = getResources().getIntArray(
                R.array.extract_frequency_value);
        extractFrequency = extractFrequencyValue[appSettings
                .getFrequencyIndex()];
        // maxFrames is fixed here, before extraction starts, and onFrameExtracted both caps frames
        // and computes progress from it.
        maxFrames = durationSeconds * extractFrequency;
        extractedPaths = new ArrayList(maxFrames);
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        // The screen size, such as "1080x1920", is passed to the converter, and landscape is true
        // only when the video is strictly wider than tall.
        screenSize = width + "x" + height;
        landscape = videoWidth > videoHeight;

        if (cursor != null) {
            cursor.close();
        }
        // Sorted by display name ascending, the same order the loader uses, so grid positions stay
        // the same across reloads.
        cursor = getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
                AppPaths.EXTRACT_IMAGE_PROJECTION, null, null,
                MediaStore.Video.Media.DISPLAY_NAME + " asc");
        videoGrid = (MediaGridView) findViewById(R.id.videoGrid);
        adapter = new MediaGridAdapter2(videoGrid, this, cursor, selectedPaths);
        adapter.setChangeListener(this);
        videoGrid.setAdapter(adapter);
        videoGrid.setOnItemClickListener(onItemClickListener);
        registerForContextMenu(videoGrid);
        // -1 marks an empty grid, as onComplete does.
        totalCount = videoGrid.getCount();
        if (totalCount == 0) {
            totalCount = -1;
        }
        adapter.notifyDataSetChanged();

        videoGrid.setSmoothScrollbarEnabled(true);

        // set custom view to actionbar
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // 150 in the title matches the limit in onFrameExtracted, where count > 149 stops
        // extraction.
        actionBar.setTitle(getString(R.string.select_video_bar, 150));
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        actionBar.setCustomView(actionBarView, layout);
        selectionMode = false;
        if (videoGrid != null) {
            videoGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            videoGrid.setOnItemClickListener(onItemClickListener);
        }

        boolean noVideo = true;
        if (cursor != null && cursor.getCount() > 0) {
            noVideo = false;
        }
        if (noLocalVideoHint != null) {
            noLocalVideoHint.setVisibility(noVideo ? View.VISIBLE : View.GONE);
        }
        totalCount = videoGrid.getCount();
        if (totalCount == 0) {
            totalCount = -1;
        }
        adapter.notifyDataSetChanged();
        // Same value as extractFrequency, read again from the same array index.
        int fps = context.getResources().getIntArray(
                R.array.extract_frequency_value)[appSettings
                .getFrequencyIndex()];
        extractedPaths.clear();
        // readVideoPath is read from the intent again; the activity itself is passed as the
        // callback for progress and completion.
        videoExtractor.convertToFrames(context, readVideoPath(), screenSize,
                fps, landscape, this);

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case 1:
                cursorLoader = new CursorLoader(this,
                        AppPaths.EXTRACT_IMAGE_URI,
                        AppPaths.EXTRACT_IMAGE_PROJECTION, null, null,
                        MediaStore.Video.Media.DISPLAY_NAME + " asc");
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.make_extracted_frame_menu, menu);
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the directory watch started in onStart.
        if (folderObserver != null) {
            folderObserver.stopWatching();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor c = (Cursor) data;
        if (c != null) {
            cursor = c;
            if (!exportDialogShown) {
                if (cursor.moveToFirst()) {
                    do {

                        if (cursor
                                .getInt(cursor
                                        .getColumnIndex("_animate_flag")) > 0
                                && !selectedPaths.contains(""
                                        + cursor.getInt(0))) {
                            selectedPaths.add(""
                                    + cursor.getInt(0));
                        }
                    } while (cursor.moveToNext());
                }

                // The scan above leaves the cursor past its last row; moving back to the first row
                // puts it back on a row before the adapter reads it.
                cursor.moveToFirst();

            }

            if (adapter != null) {
                adapter.changeCursor(c);
            }

            int pos = extractedPaths.size() + 1;
            videoGrid.smoothScrollToPosition(pos);

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (!isFinishing()) {
            // Reset on every item so the next export can show its success dialog.
            exportDialogShown = false;
            switch (item.getItemId()) {
                case R.id.menu_export_image:

                    // Export needs a selection. It makes sure the export directory exists and
                    // removes its marker file before MediaScanTask runs, then stops the directory
                    // watch.
                    if (!selectedPaths.isEmpty()) {
                        File dir = new File(AppPaths.EXPORT_IMAGE_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(AppPaths.EXPORT_NOMEDIA);
                        if (file.exists()) {
                            file.delete();
                        }

                        new MediaScanTask(this, (byte) 0).execute();

                        folderObserver.stopWatching();
                    } else {
                        Toast.makeText(context, R.string.export_empty,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.menu_make_animate:
                    startMakeAnimate();
                    folderObserver.stopWatching();
                    break;
                // The interval presets keep every 2nd, 3rd or 4th frame; they are refused while
                // extraction is still running.
                case R.id.bottom_1s:
                    if (extracting) {
                        Toast.makeText(context, R.string.animate_extracting,
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    selectEveryNth(2);
                    return true;
                case R.id.bottom_2s:

                    if (extracting) {
                        Toast.makeText(context, R.string.animate_extracting,
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    selectEveryNth(3);
                    return true;

                case R.id.bottom_3s:
                    if (extracting) {
                        Toast.makeText(context, R.string.animate_extracting,
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    selectEveryNth(4);
                    return true;
                case R.id.menu_extract_abort:
                    // Abort works only during extraction. It cancels the converter, selects
                    // whatever frames were recorded, and stops the directory watch.
                    if (extracting) {
                        videoExtractor.cancelTask(this);
                        selectAllVideos();
                        folderObserver.stopWatching();
                    } else {
                        Toast.makeText(context, R.string.abort_extract_hint,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            // Handled items still fall through to the superclass; while finishing, the item is
            // consumed without any action.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the wake lock and cancels extraction, and onResume does not
        // restart the conversion.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        videoExtractor.cancelTask(this);
        StatService.onPause(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-acquired on each resume so the screen stays on while the activity is visible.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        if (videoGrid == null) {
            videoGrid = (MediaGridView) findViewById(R.id.videoGrid);
            videoGrid.setAdapter(adapter);
            videoGrid.setOnItemClickListener(onItemClickListener);
            gestureDetector = new GestureDetector(new GestureForwarder(
                    videoGrid.dataObserver));
            videoGrid.setOnTouchListener(new TouchForwardListener(this));
        }
        if (videoGrid != null) {
            videoGrid.restoreSelection();
        }
        videoGrid.setVisibility(View.VISIBLE);
        // The adapter is given the current cursor at once, and reloadCursor then queries for newer
        // rows.
        adapter.changeCursor(cursor);
        reloadCursor();
        StatService.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Watching begins each time the activity starts; it is stopped in onDestroy and after
        // export, make-animation and abort.
        folderObserver.startWatching();
    }
}
