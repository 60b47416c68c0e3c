/*
 * Lists the device's videos from MediaStore through a CursorLoader in an expandable list (tab 0),
 * and media folders built from bucket summaries (tab 1). Picked images live in the static
 * selectedImages list, each with a thumbnail in a horizontal strip; at four or more the make
 * button is enabled, and pressing it shows a modal spinner and starts CopyImagesTask.
 * writeBootScript writes the animation description file and zips the animation folder. The view
 * fields are static and are bound in onActivityCreated, so static helpers and listeners that
 * receive the fragment as an argument can reach them, and nearly every other method needs that
 * binding first. The options menu toggles sort order, shares, picks or records a video and rescans
 * storage, with ScanVideoMeidaReceiver following the scan's progress.
 */
package com.calvilor.bootanimation.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.TaskCallback;
import com.calvilor.bootanimation.activity.SettingsActivity;
import com.calvilor.bootanimation.activity.VideoCutterActivity;
import com.calvilor.bootanimation.manager.BootAnimationManager;
import com.calvilor.bootanimation.model.DragGridAdapter;
import com.calvilor.bootanimation.model.FolderAdapter;
import com.calvilor.bootanimation.model.ItemClickCallback;
import com.calvilor.bootanimation.model.MediaListAdapter;
import com.calvilor.bootanimation.model.OnItemRemoveListener;
import com.calvilor.bootanimation.model.VideoListAdapter2;
import com.calvilor.bootanimation.persistence.MediaQueryManager;
import com.calvilor.bootanimation.util.ZipPacker;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.DragGridView;
import com.calvilor.bootanimation.widget.slidexpadable.ActionSlideExpandableListView;
import com.calvilor.bootanimation.widget.slidexpadable.ExpandableListController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The loader callbacks feed the video cursor, the click handler serves the up, down and make
 * buttons, the scroll listener re-expands a row once the list comes to rest, and
 * TaskCallback.onComplete updates the empty-list hint.
 */
public class VideoSourceFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AbsListView.OnScrollListener, TaskCallback {

    /**
     * Follows media-scanner broadcasts on the file scheme, matching the filter built in onCreate,
     * and reacts only to a scan the refresh menu item requested.
     */
    public static class ScanVideoMeidaReceiver extends BroadcastReceiver {
        final VideoSourceFragment fragment;

        public ScanVideoMeidaReceiver(VideoSourceFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Scans the user did not start through the refresh item are ignored, so no dialog or
            // toast appears for them.
            if (!fragment.scanRequested)
                return;
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                // While this is true, onLoadFinished rewrites the scan dialog's message each time
                // the video cursor reloads.
                fragment.scanInProgress = true;
                return;
            }
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                // The dialog is closed before the toast so the toast appears on its own, and its
                // count uses videoCount as last set by onLoadFinished.
                dismissScanDialog(fragment);
                fragment.scanInProgress = false;
                showScanFinishedToast(fragment);
                clearScanRequested(fragment);
            }
        }
    }

    /**
     * True while the image grid or the drag view is the visible surface, false when the video list
     * is shown instead.
     */
    public static boolean gridShowing = false;
    /**
     * Shared list of ImageItem objects in strip order; it is created in onActivityCreated, so it
     * is null before that, and every static helper here reads it.
     */
    public static List selectedImages;
    /**
     * The view fields below are static so that the static helpers and refreshSelectionViews can
     * reach them without an instance; they point at the views of the latest activity that ran
     * onActivityCreated.
     */
    static ActionSlideExpandableListView videoList;
    static ListView functionList;
    static GridView imageGrid;
    static LinearLayout scrollLayout;
    static LinearLayout selectedImageLayout;
    static LinearLayout dragViewLayout;
    /**
     * Remembers whether the grid or the video list was visible when the drag view opened, so
     * closing the drag view restores the same one.
     */
    private static boolean gridWasShown = false;
    MoreFunctionAdapter functionAdapter;
    private MediaListAdapter videoAdapter;
    private ArrayList functionItems;
    private ExpandableListController expandableController;
    LayoutInflater layoutInflater;
    /**
     * Starts as the cursor from queryVideos in onActivityCreated and is replaced by each cursor
     * the loader delivers.
     */
    private Cursor videoCursor;
    Handler uiHandler;
    MediaQueryManager videoDatabase;
    private BootAnimationManager bootManager;
    private ScanVideoMeidaReceiver scanReceiver;
    ArrayList folderItems;
    FolderAdapter folderAdapter;
    private DragGridView dragGrid;
    VideoListAdapter2 pickedImageModel;
    private ImageView upButton;
    private ImageView downButton;
    private Button makeButton;
    private Button dragMakeButton;
    ProgressDialog makeProgressDialog;
    int screenHeight;
    int screenWidth;
    private String scanMessage;
    String currentPath;
    Activity activity;
    private Menu optionsMenu;
    ProgressDialog scanDialog;
    LinearLayout emptyHint;
    /**
     * True sorts by DATE_ADDED with newest first; false sorts by display name in ascending order
     * (see onCreateLoader).
     */
    private boolean sortByDate;

    private LocalContentObserver videoObserver;

    /**
     * scanRequested is set by the refresh menu item and cleared when the scan finishes;
     * scanInProgress is set when the scanner reports it has started.
     */
    boolean scanInProgress, scanRequested;
    private boolean scrollHandled;
    /**
     * Set by markRestoreOnScroll and consumed by the next idle scroll state in
     * onScrollStateChanged.
     */
    volatile boolean restoreOnScroll;
    /**
     * videoCount minus videoCountBeforeScan is the number of new videos shown in the scan dialog
     * and the toast, clamped at zero.
     */
    int videoCount;
    int videoCountBeforeScan;
    /**
     * Compared against the path tag on each row's text1 view to find the row to re-expand.
     */
    private String expandedPath;
    /**
     * Index 0 is the left tab (videos) and index 1 the right tab (folders); currentTab indexes
     * this array.
     */
    TextView tabViews[] = new TextView[2];
    int currentTab;
    ItemClickCallback contentCallback;
    OnItemRemoveListener imageCallback;

    /**
     * The two listener objects are created here with this fragment, so they exist before any view
     * is bound.
     */
    public VideoSourceFragment() {
        sortByDate = true;
        scanInProgress = false;
        scanRequested = false;
        scrollHandled = false;
        videoCount = 0;
        videoCountBeforeScan = 0;
        expandedPath = "";
        currentTab = 0;
        contentCallback = new PickImageListener(this);
        imageCallback = new VideoSourceListener(this);
    }

    /**
     * Builds a strip thumbnail. Before the strip has been laid out its height is 0, so the item
     * size falls back to a dimension resource used for both sides, which gives a square; otherwise
     * the width is three quarters of the strip height, e.g. a 200 px strip gives 150 x 200.
     */
    static ImageView createSelectedImageView(VideoSourceFragment fragment, LayerDrawable drawable,
            ImageItem imageItem) {
        LinearLayout.LayoutParams params;
        if (scrollLayout.getHeight() == 0) {
            int itemWidth = fragment.activity.getResources()
                    .getDimensionPixelSize(R.dimen.pick_images_scrollview_item_height);
            int itemHeight = fragment.activity.getResources()
                    .getDimensionPixelSize(R.dimen.pick_images_scrollview_item_height);
            params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        } else {
            params = new LinearLayout.LayoutParams(scrollLayout.getHeight() * 3 / 4, scrollLayout.getHeight());
        }
        params.leftMargin = 10;
        ImageView imageView = new ImageView(fragment.activity);
        imageView.setLayoutParams(params);
        // The frame resource is the foreground image and the picture is set as the background, so
        // the picture shows behind the frame.
        imageView.setImageResource(R.drawable.pick_images_imageview_bg);
        if (drawable != null) {
            imageView.setBackgroundDrawable(drawable);
        }
        // The listener keeps a reference to both the fragment and the item that this thumbnail
        // stands for.
        imageView.setOnClickListener(new DeleteImageClickListener(fragment, imageItem));
        return imageView;
    }

    /**
     * Returns the path part of the result's data Uri as is, or null when the Intent carries no
     * data.
     */
    private static String getPathFromIntent(Intent intent) {
        String path = null;

        Uri uri = intent.getData();
        if (uri != null)
            path = uri.getPath();
        return path;
    }

    /**
     * Reads the file path stored as the tag of a row's text1 view; it returns an empty string when
     * the row has no such view or when the file no longer exists, and in the second case it also
     * shows a long toast.
     */
    static String getTaggedPath(VideoSourceFragment fragment, View view) {
        TextView titleView = (TextView) view.findViewById(R.id.text1);
        String path;
        if (titleView == null) {
            path = "";
        } else {
            path = (String) titleView.getTag();
            if (!new File(path).exists()) {
                Toast.makeText(fragment.activity, R.string.sd_card_unmounted, 1).show();
                path = "";
            }
        }
        return path;
    }

    /**
     * Two independent steps: a visible image grid is hidden and the video list is shown again; a
     * visible drag view is closed, the view that was visible before it opened is restored, and the
     * thumbnail strip is rebuilt from selectedImages.
     */
    public static void refreshSelectionViews() {

        if (imageGrid != null && imageGrid.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the grid's layout space while it is hidden.
            imageGrid.setVisibility(View.INVISIBLE);
            functionList.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
            gridShowing = false;
        }
        if (dragViewLayout != null && dragViewLayout.getVisibility() == View.VISIBLE) {
            dragViewLayout.setVisibility(View.GONE);
            if (VideoSourceFragment.gridWasShown) {
                VideoSourceFragment.imageGrid.setVisibility(View.VISIBLE);
                gridShowing = true;
            } else {
                VideoSourceFragment.videoList.setVisibility(View.VISIBLE);
                gridShowing = false;
            }
            scrollLayout.setVisibility(View.VISIBLE);

            if (selectedImageLayout != null) {
                // A view can have only one parent, so the thumbnails are detached here before
                // being re-added; re-adding them in list order makes the strip mirror
                // selectedImages.
                selectedImageLayout.removeAllViews();
                for (ImageItem image : (List<ImageItem>) selectedImages) {
                    selectedImageLayout.addView(image.thumbnail);
                }
            }
        }
    }

    /**
     * The label always shows the count; at 4 or more the make and up buttons are enabled at full
     * opacity, and below that they are disabled and dimmed to 0.3. For example, 3 images leaves
     * both disabled and 4 enables them, which matches the size() > 3 check in onClick.
     */
    private void updateMakeButtonState(int selectedCount) {
        makeButton.setText(activity.getString(R.string.pick_images_make_anim_text, selectedCount));
        if (selectedCount >= 4) {
            makeButton.setAlpha(1f);
            makeButton.setEnabled(true);
            upButton.setAlpha(1f);
            upButton.setEnabled(true);
        } else {
            makeButton.setAlpha(0.3f);
            makeButton.setEnabled(false);
            upButton.setAlpha(0.3f);
            upButton.setEnabled(false);
        }
    }

    /**
     * Writes the boot-animation description file and then zips the parent of the animation folder
     * into ZIP_DIR under the given name. The first line is the formatted screen size followed by
     * "2" when there are more than 10 images and "1" otherwise (12 gives "2", 10 gives "1"). The
     * second line is a part line in the boot animation desc format: p, loop count, pause, folder.
     */
    static void writeBootScript(VideoSourceFragment fragment, int imageCount, String name) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        String descPath = AppPaths.BOOTANIM_DESC;
        int widthPixels = fragment.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = fragment.getResources().getDisplayMetrics().heightPixels;
        try {
            fileWriter = new FileWriter(descPath);
            bufferedWriter = new BufferedWriter(fileWriter);
            // Fully qualified because the imported BootAnimationManager is a different class, in
            // the manager package, with the same simple name.
            String header = com.calvilor.bootanimation.util.BootAnimationManager.formatSize(widthPixels, heightPixels);
            bufferedWriter.write(imageCount > 10 ? header + "2\n" : header + "1\n");
            bufferedWriter.write("p 0 0 folder1\n");
        } catch (Exception e) {
            // A write failure only shows a centered toast; the method goes on and zips whatever is
            // on disk.
            Toast toast = Toast.makeText(fragment.activity.getApplicationContext(),
                    fragment.activity.getString(R.string.boot_scriper_error), 0);
            toast.setGravity(17, 0, 0);
            toast.setDuration(50000);
            toast.show();
        } finally {
            // Closing the BufferedWriter also closes the FileWriter beneath it, so the second
            // close that follows has nothing left to do.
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
        // package the parent directory of the animation folder
        int lastSlash = AppPaths.BOOTANIMATION_DIR.lastIndexOf('/');
        // BOOTANIMATION_DIR must contain a '/'. With none, lastIndexOf returns -1 and
        // substring throws, and nothing here catches it.
        String folderParent = AppPaths.BOOTANIMATION_DIR.substring(0, lastSlash);
        // Packing errors are only logged; the caller gets no signal that the zip is missing.
        ZipPacker packager = new ZipPacker();
        try {
            packager.zipDirectory(folderParent, AppPaths.ZIP_DIR, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the video list measured and laid out again, so its height follows the views around it.
     */
    final void adjustVideoListHeight() {
        videoList.requestLayout();
    }

    /**
     * The path is passed under the "video_path" extra; NEW_TASK lets the start go through even if
     * the context is not an activity.
     */
    static void startVideoCutter(VideoSourceFragment fragment, String videoPath) {
        Intent intent = new Intent(fragment.activity, VideoCutterActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }

    /**
     * Adds one row to the provider at ZIP_IMAGE_URI that describes an image-based animation: the
     * video columns are left empty, the duration is fixed at 10, and the image display name is the
     * given name plus IMAGE_SUFFIX.
     */
    static void insertAnimationRecord(VideoSourceFragment fragment, String name, String dataPath, String imagePath) {
        String imageName = name + AppPaths.IMAGE_SUFFIX;
        ContentValues values = new ContentValues();
        values.put("_data", dataPath);
        values.put("_display_name", name);
        values.put("_image_data", imagePath);
        values.put("_image_display_name", imageName);
        values.put("_video_data", "");
        values.put("_video_duration", 10);
        fragment.activity.getContentResolver().insert(AppPaths.ZIP_IMAGE_URI, values);
    }

    /**
     * Asks the media scanner to index a single file; the null MIME type lets the scanner work it
     * out from the file, and MediaScanListener is told when the scan completes for this path.
     */
    private void scanMediaFile(String filePath) {
        String files[] = {filePath};
        MediaScannerConnection.scanFile(activity, files, null, new MediaScanListener(this, filePath));
    }

    /**
     * Copies srcPath to destPath, shrinking it if it exceeds maxWidth x maxHeight. The first
     * decode reads only the bounds. A file that fits is copied byte for byte; otherwise it is
     * decoded with a sample size and written as quality-100 JPEG, whatever the source format. A
     * null srcPath does nothing, and an OutOfMemoryError is logged without a destination file
     * being written.
     */
    static void scaleImageToFile(String srcPath, int maxWidth, int maxHeight, String destPath) {
        int sampleSize = 1;
        if (srcPath != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(srcPath, options);
                options.inJustDecodeBounds = false;
                if (options.outWidth <= maxWidth && options.outHeight <= maxHeight) {
                    BootAnimUtils.copyFile(new File(srcPath), new File(destPath));
                } else {
                    int outWidth = options.outWidth;
                    int outHeight = options.outHeight;
                    int ratio;
                    // When the width is too large the ratio comes from the width even if the
                    // height is also too large; the height ratio is used only when the width fits.
                    if (outHeight > maxHeight && outWidth > maxWidth || outHeight <= maxHeight && outWidth > maxWidth) {
                        // The division is between ints, so Math.round gets an already truncated
                        // value. For 4000 x 3000 into 1080 x 1920, 4000/1080 is 3 and the decoder
                        // rounds inSampleSize down to a power of two, giving 2. For 1500 x 3000,
                        // 1500/1080 is 1, so the image is decoded at full size even though its
                        // height exceeds the limit.
                        ratio = Math.round(outWidth / maxWidth);
                        if (ratio > 1) {
                            sampleSize = ratio;
                        }
                    } else if (outHeight > maxHeight && outWidth <= maxWidth) {
                        ratio = Math.round(outHeight / maxHeight);
                        if (ratio > 1) {
                            sampleSize = ratio;
                        }
                    }
                    options.inSampleSize = sampleSize;
                    // If decoding fails the bitmap is null; the exception from compress is caught
                    // by the catch below and logged.
                    Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(destPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                        stream.close();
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
                }
            } catch (OutOfMemoryError e) {
                Log.e("VideoSourceFragment", "Out Of Memory Error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Arms the one-shot restore in onScrollStateChanged for the next time the list comes to rest;
     * it always returns true.
     */
    static boolean markRestoreOnScroll(VideoSourceFragment fragment) {
        fragment.restoreOnScroll = true;
        return true;
    }

    /**
     * Selection is matched by id, not by object identity, so a fresh ImageItem for the same media
     * counts as selected; a null or empty list gives false.
     */
    public static boolean isImageSelected(ImageItem imageItem) {
        if (selectedImages == null || selectedImages.size() == 0)
            return false;
        Iterator iterator = selectedImages.iterator();
        do {
            if (!iterator.hasNext())
                return false;
            ImageItem selected = (ImageItem) iterator.next();
            if (imageItem.id != selected.id)
                continue;
            return true;
        } while (true);
    }

    private String getVideoPathFromUri(Intent intent) {
        Cursor cursor = null;

        try {
            Uri uri = intent.getData();
            cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String videoPath = cursor.getString(1);
                File videoFile = new File(videoPath);
                if ("*/*".equals(BootAnimUtils.getMimeType(videoFile))) {
                    Toast.makeText(activity, getString(R.string.chooser_file, videoFile.getName()), 1)
                            .show();
                    return null;
                }
                return videoPath;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Static entry point for callers outside the instance to reach the private button update.
     */
    static void refreshMakeButton(VideoSourceFragment fragment, int selectedCount) {
        fragment.updateMakeButtonState(selectedCount);
    }

    /**
     * Matching entries are collected first and removed afterwards, because removing from the list
     * while the for-each loop walks it would throw ConcurrentModificationException. Every entry
     * with the same id is removed, together with its thumbnail from the strip.
     */
    static void removeSelectedImage(ImageItem imageItem) {
        if (selectedImages != null && selectedImages.size() > 0) {
            List matches = new ArrayList();
            for (ImageItem selected : (List<ImageItem>) selectedImages) {
                if (imageItem.id == selected.id) {
                    matches.add(selected);
                }
            }
            for (ImageItem selected : (List<ImageItem>) matches) {
                selectedImageLayout.removeView(selected.thumbnail);
                selectedImages.remove(selected);
            }
        }
    }

    /**
     * The title offers the other order: while sorting by date the item reads as name sort, and the
     * reverse. It returns quietly if the menu has not been created yet.
     */
    private void updateSortMenuTitle() {
        if (optionsMenu == null || optionsMenu.findItem(R.id.video_sort) == null)
            return;

        if (sortByDate)
            optionsMenu.findItem(R.id.video_sort).setTitle(R.string.list_name_sort);
        else
            optionsMenu.findItem(R.id.video_sort).setTitle(R.string.list_time_sort);
    }

    /**
     * Loader id 1 is created if absent, restarted if it exists but is stopped, and otherwise
     * forced to reload its current query; nothing happens while the fragment is detached.
     */
    final void initOrRestartLoader() {
        if (!isAdded())
            return;

        Loader loader = getLoaderManager().getLoader(1);
        if (loader == null) {
            getLoaderManager().initLoader(1, null, this);
        } else if (!loader.isStarted()) {
            getLoaderManager().restartLoader(1, null, this);
        } else {
            loader.forceLoad();
        }
    }

    /**
     * Empties the selection and its strip, hides the strip, the drag view and the grid, and shows
     * the list again. On tab 1 the empty hint follows the folder count; on other tabs onComplete
     * decides it from the video cursor.
     */
    static void resetSelection(VideoSourceFragment fragment) {
        if (scrollLayout != null) {
            scrollLayout.setVisibility(View.GONE);
        }
        if (dragViewLayout != null) {
            dragViewLayout.setVisibility(View.GONE);
        }
        if (selectedImages != null) {
            selectedImages.clear();
        }
        if (selectedImageLayout != null) {
            selectedImageLayout.removeAllViews();
        }
        if (imageGrid != null) {
            imageGrid.setVisibility(View.INVISIBLE);
        }
        if (videoList != null) {
            videoList.setVisibility(View.VISIBLE);
        }
        if (fragment.currentTab == 1) {
            if (fragment.folderItems.size() > 0) {
                fragment.emptyHint.setVisibility(View.GONE);
            } else {
                fragment.emptyHint.setVisibility(View.VISIBLE);
            }
        } else {
            fragment.onComplete();
        }
    }

    /**
     * Binds both tab labels, marks tab 0 as selected with the light text color, gives the other
     * tab the blue color, and attaches a TabClickListener carrying each tab's index.
     */
    private void setupTabs() {
        tabViews[0] = (TextView) activity.findViewById(R.id.left);
        tabViews[1] = (TextView) activity.findViewById(R.id.right);
        currentTab = 0;
        tabViews[currentTab].setSelected(true);
        tabViews[currentTab].setTextColor(Color.parseColor("#f5f7f9"));

        for (int i = 0; i < 2; i++) {
            tabViews[i].setOnClickListener(new TabClickListener(this, i));
            if (i != currentTab) {
                tabViews[i].setTextColor(Color.parseColor("#16B1F1"));
            }
        }
    }

    /**
     * Rebuilds folderItems from bucket summaries, one MediaSource per row. Columns are looked up
     * by name except the count, which is read by position at index 5. An exception stops the loop,
     * leaving the rows read so far.
     */
    private void loadFolders() {
        Cursor cursor = null;
        folderItems = new ArrayList();
        try {
            cursor = videoDatabase.queryBucketSummaries();
            while (cursor.moveToNext()) {
                String folderName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                String coverImagePath = cursor.getString(cursor.getColumnIndex("_data"));
                int videoCount = cursor.getInt(5);

                long folderId = cursor.getLong(cursor.getColumnIndex("_id"));
                MediaSource folder = new MediaSource(this, folderName, videoCount, folderId, coverImagePath);
                folderItems.add(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    static void startImageCapture(VideoSourceFragment fragment) {
        // Request code 2016 makes onActivityResult broadcast a scan request for the captured
        // photo.
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2016);
    }

    /**
     * Rebuilds the single-entry function list for the current tab, then swaps the main list's
     * adapter: tab 1 gets a new FolderAdapter over folderItems; tab 0 releases the old
     * MediaListAdapter and wraps the current videoCursor in a new one. It needs functionItems and
     * the static views, so it must not run before onActivityCreated.
     */
    final void refreshContent() {
        if (functionItems != null)
            functionItems.clear();
        if (currentTab == 1) {
            MediaTypeItem createAnimation = new MediaTypeItem("makeanim_image");
            functionItems.add(createAnimation);
        } else {
            MediaTypeItem createAnimation = new MediaTypeItem("makeanim_video");
            functionItems.add(createAnimation);
        }
        functionAdapter = new MoreFunctionAdapter(this, functionItems);
        functionList.setAdapter(functionAdapter);
        functionList.setOnItemClickListener(new ImageItemClickListener(this));

        if (currentTab == 1) {
            if (currentTab == 1) {
                // The old adapter's caches are cleared before it is replaced.
                if (folderAdapter != null)
                    folderAdapter.clearCaches();
                functionList.setVisibility(View.GONE);
                folderAdapter = new FolderAdapter(activity, folderItems, videoDatabase);
                videoList.setAdapter(folderAdapter);
                videoList.setOnItemClickListener(new FolderClickListener(this));
            }

        } else if (currentTab == 0) {
            if (videoAdapter != null)
                videoAdapter.release();
            imageGrid.setVisibility(View.INVISIBLE);
            functionList.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.VISIBLE);
            videoAdapter = new MediaListAdapter(activity, videoCursor);
            videoAdapter.setListener(this);
            videoList.setOnItemClickListener(new ItemCropClickListener(this));
            videoList.setAdapter(videoAdapter);
            videoList.setOnScrollListener(this);
            // Read back from the list rather than taken from videoAdapter, because the cast needs
            // the adapter object that the expandable list returns. onPause, onDestroy and the
            // options menu all use this field, so it is set only once tab 0 has been built, which
            // onActivityCreated does.
            expandableController = (ExpandableListController) videoList.getAdapter();
            registerForContextMenu(videoList);
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Names the output VID_ plus a yyyyMMdd_HHmmss timestamp with an .mp4 extension under
     * DCIM/Camera, and passes it as a file Uri in EXTRA_OUTPUT; request code 2015 hands the result
     * to scanMediaFile.
     */
    final void recordVideo() {
        String videoName = "VID_" + (new SimpleDateFormat("yyyyMMdd_HHmmss"))
                .format(new Date());
        String output = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString()
                + File.separator + "Camera" + File.separator + videoName + ".mp4";
        Uri uri = Uri.fromFile(new File(output));
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, 2015);
        // The toast is shown after the camera has been launched, centered, and with a 3000
        // duration.
        Toast toast = Toast.makeText(activity, activity.getString(R.string.record_hv_video), 0);
        toast.setGravity(17, 0, 0);
        toast.setDuration(3000);
        toast.show();
    }

    /**
     * Counts every external video row and is used as the baseline before a rescan. An empty
     * result, a null cursor, or any exception (caught and logged) gives 0.
     */
    private int countVideoFiles() {
        int size = 0;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_display_name"}, null, null, null);
            if (cursor.moveToFirst()) {
                size = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return size;
    }

    /**
     * Nulling the field lets later checks, such as the one in onLoadFinished, see that no dialog
     * is open.
     */
    static void dismissScanDialog(VideoSourceFragment fragment) {
        if (fragment.scanDialog != null) {
            fragment.scanDialog.dismiss();
            fragment.scanDialog = null;
        }
    }

    /**
     * New videos equal the current count minus the baseline: 40 before and 43 after gives 3, while
     * 40 before and 38 after (deletions) is clamped to 0.
     */
    static void showScanFinishedToast(VideoSourceFragment fragment) {
        int scanResult = fragment.videoCount - fragment.videoCountBeforeScan;
        if (scanResult < 0)
            scanResult = 0;
        Toast.makeText(fragment.activity, fragment.getString(R.string.scan_msg_finish, scanResult),
                0).show();
    }

    /**
     * Always returns false, which is the flag's new value.
     */
    static boolean clearScanRequested(VideoSourceFragment fragment) {
        fragment.scanRequested = false;
        return false;
    }

    /**
     * The hint shows when there is no cursor or the cursor is empty. On tab 1 the folder count
     * then overrides that result, but only when a video cursor exists.
     */
    @Override
    public final void onComplete() {

        if (videoCursor == null) {
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            if (videoCursor.getCount() == 0) {
                emptyHint.setVisibility(View.VISIBLE);
            } else {
                emptyHint.setVisibility(View.GONE);
            }
            if (currentTab == 1) {
                if (folderItems.size() > 0) {
                    emptyHint.setVisibility(View.GONE);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the order the rest of this method depends on: services, main-thread handler and
        // inflater, then the content observer and loader, then the views, then folders, selection
        // and screen size, and finally the initial cursor and list content.
        bootManager = BootAnimationManager.getInstance(activity);

        videoDatabase = MediaQueryManager.getInstance(activity);
        uiHandler = new Handler(Looper.getMainLooper());
        layoutInflater = LayoutInflater.from(activity);

        videoObserver = new LocalContentObserver(this, uiHandler);
        activity.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
                videoObserver);
        // The loader may deliver before the adapter exists; onLoadFinished tolerates that because
        // it checks videoAdapter for null.
        getLoaderManager().initLoader(1, null, this);
        functionItems = new ArrayList();
        functionList = (ListView) activity.findViewById(R.id.listview_more_function);
        videoList = (ActionSlideExpandableListView) activity.findViewById(R.id.videoList);

        imageGrid = (GridView) activity.findViewById(R.id.gridview_pickimages);
        imageGrid.setVisibility(View.INVISIBLE);

        scrollLayout = (LinearLayout) activity.findViewById(R.id.LayoutScrollView);
        scrollLayout.setVisibility(View.GONE);
        selectedImageLayout = (LinearLayout) activity.findViewById(R.id.selected_image_layout);
        upButton = (ImageView) activity.findViewById(R.id.pick_image_click_up_button);
        upButton.setOnClickListener(this);
        makeButton = (Button) activity.findViewById(R.id.pick_images_make_button);
        makeButton.setText(activity.getString(R.string.pick_images_make_anim_text, 0));
        makeButton.setOnClickListener(this);

        loadFolders();
        // A new list on each call drops any earlier selection, including one kept from a previous
        // activity.
        selectedImages = new ArrayList();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        emptyHint = (LinearLayout) activity.findViewById(R.id.no_local_Video_hint);
        setupTabs();
        videoDatabase = MediaQueryManager.getInstance(activity);
        if (videoCursor != null)
            videoCursor.close();
        // The observer, the loader and this direct query all read the video store; if this cursor
        // comes back null the boot manager is initialized instead.
        videoCursor = videoDatabase.queryVideos();
        if (videoCursor == null)
            bootManager.initialize();
        refreshContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that carry no Intent are dropped before the request code is checked, and
        // resultCode is never consulted.
        if (data == null)
            return;

        String videoPath = null;
        if (requestCode == 2014) {
            videoPath = getVideoPathFromUri(data);
            if (videoPath != null)
                scanMediaFile(videoPath);
        } else if (requestCode == 2015) {
            videoPath = getPathFromIntent(data);
            if (videoPath != null)
                scanMediaFile(videoPath);
        } else if (requestCode == 2016) {
            videoPath = getPathFromIntent(data);
            if (videoPath != null) {
                Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                broadcastIntent.setData(Uri.parse((new StringBuilder()).append("file://").append(videoPath)
                        .toString()));
                activity.sendBroadcast(broadcastIntent);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the other lifecycle methods; onCreate uses it, which works because onAttach
        // runs before onCreate.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Three paths. The up button opens the drag view for reordering and needs more than 3
        // images. Both make buttons start the copy task behind a modal spinner. The down button
        // closes the drag view and restores the earlier surface and the strip.
        switch (view.getId()) {
            case R.id.pick_image_click_up_button:
                if (selectedImages != null && selectedImages.size() > 3) {
                    StatService.onEvent(activity, "pick_images_up_click", "pick_images_up_click");
                    gridShowing = true;
                    dragViewLayout = (LinearLayout) activity.findViewById(R.id.pick_image_drag_view_layout);
                    dragViewLayout.setVisibility(View.VISIBLE);
                    downButton = (ImageView) activity.findViewById(R.id.pick_image_click_down_button);
                    downButton.setOnClickListener(this);
                    dragMakeButton = (Button) activity.findViewById(R.id.pick_image_drag_view_make_button);
                    dragMakeButton.setOnClickListener(this);
                    // Whichever view is visible is hidden, and gridWasShown records which one it
                    // was for the down button.
                    if (imageGrid.getVisibility() == View.VISIBLE) {
                        gridWasShown = true;
                        imageGrid.setVisibility(View.INVISIBLE);
                    } else {
                        gridWasShown = false;
                        videoList.setVisibility(View.INVISIBLE);
                    }
                    scrollLayout.setVisibility(View.GONE);
                    dragGrid = (DragGridView) activity.findViewById(R.id.gridview_dragview);
                    // The drag adapter is given the shared selectedImages list itself and the
                    // image-removal callback.
                    DragGridAdapter mAdapter = new DragGridAdapter(activity.getApplicationContext(),
                            selectedImages, imageCallback);
                    dragGrid.setAdapter(mAdapter);
                }
                break;
            case R.id.pick_image_drag_view_make_button:
            case R.id.pick_images_make_button:
                StatService.onEvent(activity, "pick_images_make_cilck", "pick_images_make_cilck");
                String string = activity.getString(R.string.pick_images_make_anima_toast);
                makeProgressDialog = new ProgressDialog(new ContextThemeWrapper(activity, 1));
                makeProgressDialog.setProgressStyle(0);
                makeProgressDialog.setMessage(string);
                makeProgressDialog.setCanceledOnTouchOutside(false);
                makeProgressDialog.setCancelable(false);
                // A system alert window type needs the SYSTEM_ALERT_WINDOW permission to be shown.
                makeProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                makeProgressDialog.show();
                // The dialog cannot be cancelled by the user, so it stays up until other code
                // dismisses makeProgressDialog.
                new CopyImagesTask(this, (byte) 0).execute();
                break;
            case R.id.pick_image_click_down_button:
                StatService.onEvent(activity, "pick_images_down_click", "pick_images_down_click");
                if (dragViewLayout != null)
                    dragViewLayout.setVisibility(View.GONE);
                if (gridWasShown) {
                    imageGrid.setVisibility(0);
                    gridShowing = true;
                } else {
                    videoList.setVisibility(0);
                    gridShowing = false;
                }
                scrollLayout.setVisibility(0);

                if (selectedImageLayout != null) {
                    // Detaching all thumbnails first keeps each thumbnail to a single parent
                    // before the strip is rebuilt in list order.
                    selectedImageLayout.removeAllViews();
                    for (ImageItem image : (List<ImageItem>) selectedImages) {
                        selectedImageLayout.addView(image.thumbnail);
                    }
                }
                // The strip is rebuilt, so the button state is recomputed from the list's current
                // size.
                updateMakeButtonState(selectedImages.size());
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        // Scanner start and finish broadcasts carry a file: data Uri, and a filter without a data
        // scheme would not match them.
        filter.addDataScheme("file");
        scanReceiver = new ScanVideoMeidaReceiver(this);
        activity.registerReceiver(scanReceiver, filter);

        // If the hosting activity was opened with a data Uri, that file is scanned straight away.
        Intent callIntent = activity.getIntent();
        if (callIntent.getData() != null) {
            String scannedPath = callIntent.getData().getPath();
            if (scannedPath != null)
                scanMediaFile(scannedPath);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle arg1) {
        // Only id 1 is served, with the order taken from sortByDate at creation time; that is why
        // a sort toggle has to restart the loader. Any other id returns null.
        switch (id) {
            case 1:
                Loader loader = null;
                if (sortByDate)
                    return new CursorLoader(activity, AppPaths.VIDEO_EXTERNAL_URI, AppPaths.VIDEO_PROJECTION,
                            null, null, MediaStore.Video.Media.DATE_ADDED + "  desc");
                loader = new CursorLoader(activity, AppPaths.VIDEO_EXTERNAL_URI, AppPaths.VIDEO_PROJECTION,
                        null, null, MediaStore.Video.Media.DISPLAY_NAME + " asc");
                return loader;
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.setting_menu, menu);
        // The menu is kept so updateSortMenuTitle can change the sort item's title later.
        optionsMenu = menu;
        updateSortMenuTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_source_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These unregistrations match the receiver registered in onCreate and the observer
        // registered in onActivityCreated, and the controller set by refreshContent is released.
        activity.unregisterReceiver(scanReceiver);
        activity.getContentResolver().unregisterContentObserver(videoObserver);
        expandableController.release();
    }

    /**
     * Moves the adapter to the new cursor and refreshes videoCount. While a requested scan is
     * running and its dialog is showing, the message is rewritten with the total and the new
     * videos, e.g. a baseline of 40 and a reload of 42 gives 42 and 2.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (cursor != null) {
            videoCursor = cursor;
            if (videoAdapter != null)
                videoAdapter.changeCursor(videoCursor);
            videoCount = videoCursor.getCount();
            if (scanInProgress && scanDialog != null && scanDialog.isShowing()) {
                int scanResult = videoCount - videoCountBeforeScan;
                if (scanResult < 0)
                    scanResult = 0;
                scanMessage = getString(R.string.scan_msg, videoCount, scanResult);
                scanDialog.setMessage(scanMessage);
                scanDialog.show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter is detached from the cursor the loader is about to invalidate.
        if (videoAdapter != null) {
            videoAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Stays true for handled items; if the activity is finishing, nothing is done and true is
        // still returned.
        boolean sorted = true;
        if (!getActivity().isFinishing()) {
            // Any open row is collapsed before the menu action runs.
            if (expandableController.isAnyItemExpanded()) {
                expandableController.collapseExpanded();
            }
            switch (menuItem.getItemId()) {
                case R.id.video_share:
                    StatService.onEvent(activity, "share_app_click", "share_app_click");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text_in_bootfrag));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent shareIntent = Intent.createChooser(intent, activity.getString(R.string.select_app));
                    if (shareIntent != null) {
                        try {
                            startActivity(shareIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity, "Can't find share component to share", 0).show();
                        }
                    }
                    break;
                case R.id.video_sort:
                    // Flips the order, then restarts even a running loader, because the query is
                    // built from sortByDate only when the loader is created.
                    sortByDate = !sortByDate ? true : false;
                    if (isAdded()) {
                        Loader loaderInstance = getLoaderManager().getLoader(1);
                        if (loaderInstance == null) {
                            getLoaderManager().initLoader(1, null, this);
                        } else {
                            getLoaderManager().restartLoader(1, null, this);
                        }
                    }
                    updateSortMenuTitle();
                    break;
                case R.id.video_file_browser:
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    startActivityForResult(intent, 2014);
                    break;
                case R.id.video_camera:
                    recordVideo();
                    break;
                case R.id.video_refresh:
                    // Set before anything is broadcast so that the receiver accepts the scanner's
                    // start broadcast.
                    scanRequested = true;
                    videoCountBeforeScan = countVideoFiles();
                    // Only with mounted storage is a MEDIA_MOUNTED broadcast sent for the storage
                    // root, so a rescan can be triggered; without it no scan is requested, but the
                    // dialog still opens.
                    if ("mounted".equals(Environment.getExternalStorageState()))
                        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                                Uri.parse((new StringBuilder()).append("file://")
                                        .append(Environment.getExternalStorageDirectory()).toString())));
                    if (scanDialog != null) {
                        scanDialog.dismiss();
                        scanDialog = null;
                    }
                    // The dialog starts with the current total and zero new videos; onLoadFinished
                    // updates it as reloads arrive.
                    scanMessage = getString(R.string.scan_msg, videoCount, 0);
                    scanDialog = new ProgressDialog(new ContextThemeWrapper(activity, 0));
                    scanDialog.setProgressStyle(0);
                    scanDialog.setMessage(scanMessage);
                    scanDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    scanDialog.show();
                    break;
                case R.id.video_setting:
                    StatService.onEvent(activity, "settings_click_event", "settings_click_event");
                    UbcReporter.submitEvent(activity, (byte) 11);
                    startActivity(new Intent(activity, SettingsActivity.class));
                default:
                    sorted = super.onOptionsItemSelected(menuItem);
                    break;
            }
        }
        return sorted;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any expanded row is collapsed when the fragment leaves the foreground.
        if (expandableController.isAnyItemExpanded()) {
            expandableController.collapseExpanded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the video list each time the fragment resumes, so changes made elsewhere show
        // up.
        initOrRestartLoader();
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int j, int k) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Acts only once per arming, and only when the list is idle (state 0); the flag is cleared
        // first so that later idle states do nothing.
        if (!restoreOnScroll || i != 0)
            return;
        restoreOnScroll = false;
        scrollHandled = false;

        int size = videoList.getChildCount();
        for (int j = 0; j < size; j++) {
            View view = videoList.getChildAt(j);
            if (view != null) {
                TextView titleView = (TextView) view.findViewById(R.id.text1);
                if (titleView != null) {
                    String videoPath = (String) titleView.getTag();
                    // A visible row whose path tag equals expandedPath has any other expanded row
                    // collapsed and is then re-expanded by clicking its toggle button.
                    if (expandedPath != null && expandedPath.equals(videoPath)) {
                        if (expandableController.isAnyItemExpanded()) {
                            expandableController.collapseExpanded();
                        }
                        View expandToggleView = view.findViewById(R.id.expandable_toggle_button);
                        expandToggleView.performClick();
                        scrollHandled = true;
                    }
                }
            }
        }

        // When no visible row matched, ListNudgeRunnable is posted on the main thread one second
        // later.
        if (!scrollHandled)
            uiHandler.postDelayed(new ListNudgeRunnable(this), 1000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        getLoaderManager().destroyLoader(2);
    }
}
