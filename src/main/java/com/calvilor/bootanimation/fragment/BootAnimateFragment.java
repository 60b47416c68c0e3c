/*
 * Lists the local boot-animation zip files recorded under AppPaths.ZIP_IMAGE_URI and lets the user
 * apply, share, preview or delete each one from the action buttons of a slide-expandable list.
 * onActivityCreated registers a content observer, starts loader 2 and also queries a cursor
 * directly through MediaQueryManager, so the list has data before the loader delivers;
 * onLoadFinished later swaps in the loader's cursor. The loader is destroyed in onStop and
 * restarted in onResume. Each button press goes through onItemButtonClick, which reads the zip
 * path from the row's tag and turns away most actions on system default animations. The refresh
 * menu item re-queries the store and reports the total and new counts in a spinner dialog.
 */
package com.calvilor.bootanimation.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.MainApplication;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.activity.AnimationPreviewActivity;
import com.calvilor.bootanimation.activity.SettingsActivity;
import com.calvilor.bootanimation.async.TaskCallback;
import com.calvilor.bootanimation.data.AnimationDataHelper;
import com.calvilor.bootanimation.model.VideoListAdapter;
import com.calvilor.bootanimation.persistence.MediaQueryManager;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.BootAnimationManager;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.ShareBootAnimDialog;
import com.calvilor.bootanimation.widget.TitleMessageDialog;
import com.calvilor.bootanimation.widget.UploadResultCallback;
import com.calvilor.bootanimation.widget.slidexpadable.ActionButtonListener;
import com.calvilor.bootanimation.widget.slidexpadable.ActionSlideExpandableListView;
import com.calvilor.bootanimation.widget.slidexpadable.ExpandableListController;

import java.io.File;

public class BootAnimateFragment extends Fragment implements LoaderManager.LoaderCallbacks, TaskCallback, ActionButtonListener {

    /**
     * Set in onAttach and used as the Context for every call below, so it is non-null from attach
     * onward.
     */
    Activity activity;
    private BootAnimateObserver contentObserver;
    /**
     * Cursor count taken just before a refresh re-queries, used to work out how many items the
     * scan found.
     */
    private int previousVideoCount;
    /**
     * Count after the latest refresh; the first scan message of the next refresh shows this older
     * total.
     */
    private int totalVideoCount;
    private Handler handler;
    private MediaQueryManager videoStore;
    /**
     * Written by the direct queries (refreshCursor, onActivityCreated, refresh) and by
     * onLoadFinished; the adapter and onComplete read whichever cursor was stored last.
     */
    private Cursor cursor;
    private VideoListAdapter videoAdapter;
    private ActionSlideExpandableListView videoList;
    private ExpandableListController slideExpandableAdapter;
    private LinearLayout noLocalVideoHint;
    /**
     * Path of the row whose action button was pressed last, from getPathFromView; "" when the row
     * has no readable path.
     */
    String selectedPath;
    ProgressDialog scanDialog;
    ProgressDialog loadingDialog;
    private String scanMessage;
    private String statTag;
    private AnimationDataHelper animationDataHelper;
    private ShareBootAnimDialog shareDialog;
    
    /**
     * Passed to each ShareBootAnimDialog this fragment creates.
     */
    UploadResultCallback shareCallback = new BootAnimateCallback(this);

    public BootAnimateFragment() {
        previousVideoCount = 0;
        totalVideoCount = 0;
    }

    /**
     * Deletes the provider rows whose _data column equals the path and returns how many rows were
     * removed; 0 means no record matched.
     */
    static int deleteZipRecord(BootAnimateFragment fragment, String path) {
        String[] args = {path};
        return fragment.activity.getContentResolver().delete(AppPaths.ZIP_IMAGE_URI, "_data=?", args);
    }

    /**
     * Returns "" when the row has no text1 view or the file named by its video_zip_path tag does
     * not exist, otherwise returns that path.
     */
    static String getVideoZipPathFromView(View view) {
        TextView textView = (TextView) view.findViewById(R.id.text1);
        String result;
        if (textView == null) {
            result = "";
        } else {
            result = (String) textView.getTag(R.id.video_zip_path);
            if (!new File(result).exists()) {
                result = "";
            }
        }
        return result;
    }

    // File name without directory and extension
    static String getFileBaseName(String path) {
        String result;
        if ("".equals(path)) {
            result = "";
        } else {
            int dotIndex = path.lastIndexOf('.');
            // Example: for "/a/boot.zip" the separator is at index 2 and the dot at 7, so
            // substring(3, 7) gives "boot".
            result = path.substring(path.lastIndexOf(File.separatorChar) + 1, dotIndex);
        }
        return result;
    }

    /**
     * Switches to the system default animation and shows a toast.
     */
    final void showSystemDefaultAnimateToast() {
        BootAnimUtils.isSupported();
        // Only a true result records the system path as the current animation and shows the toast;
        // a false result does nothing.
        if (BootAnimationManager.restoreDefaultAnimation()) {
            BootAnimUtils.setCurrentAnimation(activity,
                    BootAnimationManager.getSystemAnimationPath());
            Toast mToast = Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.system_default_animate),
                    Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(50000);
            mToast.show();

        }
    }
    
    /**
     * Three cases: with no loader 2 yet (for example after onStop destroyed it) it is initialised;
     * a loader that is not started is restarted; a running one is forced to load again. The
     * isAdded guard keeps getLoaderManager from being used while the fragment is detached.
     */
    final void restartVideoLoader() {
        if (isAdded()) {
            Loader loader = getLoaderManager().getLoader(2);
            if (loader == null) {
                getLoaderManager().initLoader(2, null, this);
            } else if (!loader.isStarted()) {
                getLoaderManager().restartLoader(2, null, this);
            } else {
                loader.forceLoad();
            }
        }
    }

    /**
     * For example, name "boot" removes ZIP_DIR + ".boot" if that file exists.
     */
    static void deleteDotFile(String name) {
        String path = AppPaths.ZIP_DIR + "." + name;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
    
    /**
     * Unlike getVideoZipPathFromView, this reads the plain tag of text1. A path is kept if its
     * file exists, or if it names a default animation that has no file; otherwise it becomes "". A
     * row without text1 gives "".
     */
    static String getPathFromView(View view) {
        String result = "";
        TextView textView = (TextView) view.findViewById(R.id.text1);
        if (textView == null) {
            return result;
        }
        Object path = textView.getTag();
        result = (String) path;
        File file = new File(result);
        if (!file.exists()) {
            if (!BootAnimationManager.isDefaultAnimation(result)) {
                result = "";
            }
        }
        return result;
    }

    static void deleteFileIfExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
    
    /**
     * Closes the old cursor before querying again so the old one is not left open. The data set is
     * then invalidated so the list rebuilds from the new cursor. videoStore must already be set,
     * which happens in onActivityCreated.
     */
    final void refreshCursor() {
        if(cursor != null) {
            cursor.close();
        }
        cursor = videoStore.queryImages();
        if (videoAdapter != null) {
            videoAdapter.changeCursor(cursor);
            videoAdapter.notifyDataSetInvalidated();
        }
    }

    // Only files inside the app directory are deleted
    static void deleteAppFile(String path) {
        if (path.startsWith(MainApplication.getStorageDir())) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Setting the field to null after dismissing means a later call or refresh will not dismiss
     * the same dialog again.
     */
    static void dismissScanDialog(BootAnimateFragment fragment) {
        if (fragment.scanDialog != null) {
            fragment.scanDialog.dismiss();
            fragment.scanDialog = null;
        }
    }

    /**
     * Task completion hook: shows the no-local-video hint when the cursor is empty and hides it
     * otherwise. With a null cursor the hint is left as it is.
     */
    @Override
    public final void onComplete() {
        if(cursor != null) {
            if(cursor.getCount() == 0) {
                noLocalVideoHint.setVisibility(View.VISIBLE);
            } else {
                noLocalVideoHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The order matters. Helpers and the observer come first, then loader 2, then a direct query
     * that gives the adapter an initial cursor. A null query result triggers
     * animationDataHelper.initialize(). The adapter is bound to the list last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        animationDataHelper = AnimationDataHelper.getInstance(activity);
        videoStore = MediaQueryManager.getInstance(activity);
        
        Looper looper = Looper.getMainLooper();
        handler = new Handler(looper);
        // The handler uses the main looper, so the observer's change callbacks run on the UI
        // thread.
        contentObserver = new BootAnimateObserver(this, handler);
        activity.getContentResolver().registerContentObserver(
                AppPaths.ZIP_IMAGE_URI, false, contentObserver);
        // Id 2 is the only loader id that onCreateLoader handles, and every loader call in this
        // class uses it.
        getLoaderManager().initLoader(2, null, this);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        
        noLocalVideoHint = (LinearLayout) activity.findViewById(R.id.animate_no_local_Video_hint);
        videoStore = MediaQueryManager.getInstance(activity);
        if(cursor != null) {
            cursor.close();
        }
        cursor = videoStore.queryImages();
        if(cursor == null) {
            animationDataHelper.initialize();
        }
        videoAdapter = new VideoListAdapter(activity, cursor);
        videoAdapter.setListener(this);
        videoList = (ActionSlideExpandableListView) activity.findViewById(R.id.animate_videoList);
        videoList.setAdapter(videoAdapter);
        // These four button ids are the cases that onItemButtonClick switches on.
        videoList.setItemActionListener(this, R.id.btn_apply_animate, R.id.btn_animate_share, R.id.btn_animate_preview, R.id.btn_animate_delete);
        // The cast relies on getAdapter returning the controller that wraps videoAdapter after
        // setAdapter.
        slideExpandableAdapter = (ExpandableListController) videoList.getAdapter();
        registerForContextMenu(videoList);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int type, Bundle data) {
        Loader loader = null;
        switch (type) {
        case 2:
            loader = new CursorLoader(activity, AppPaths.ZIP_IMAGE_URI, AppPaths.MEDIA_PROJECTION, null,
            null, "_display_name asc");
        break;
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        inflater.inflate(R.menu.setting_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.animate_source_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Undoes the registration made in onActivityCreated.
        activity.getContentResolver().unregisterContentObserver(contentObserver);
        slideExpandableAdapter.release();
    }

    @Override
    public final void onItemButtonClick(View view, View actionView, int position) {
        selectedPath = getPathFromView(view);
        
        switch (actionView.getId()) {
        case R.id.btn_animate_preview:
            // Preview is refused for system default animations, because they are not opened in
            // AnimationPreviewActivity.
            if (isSystemAnimate(selectedPath)) {
                Toast mToast = Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.system_animate),
                        Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.setDuration(50000);
                mToast.show();
                return;
            }
            StatService.onEvent(activity, "local_item_priview_click", statTag);
            Intent intent = new Intent(activity, AnimationPreviewActivity.class);
            intent.putExtra("animation_path", selectedPath);
            startActivity(intent);
            break;
        case R.id.btn_animate_share:
            StatService.onEvent(activity, "local_item_share_click", statTag);
            UbcReporter.submitEvent(activity, (byte) 9);
            if (isSystemAnimate(selectedPath)) {
                Toast mToast = Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.system_animate_share),
                        Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.setDuration(50000);
                mToast.show();
                return;
            }
            File file = new File(selectedPath);
            if (!file.exists()) {
                Toast.makeText(activity, R.string.sharebootaim_no_exist,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // 20971520 is 20 × 1024 × 1024, so files over 20 MiB cannot be shared.
            if (file.length() > 20971520) {
                Toast.makeText(activity, R.string.boot_anim_too_large,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // A sibling file named with a ".shared" suffix (for example "/x/boot.zip.shared")
            // marks a zip as already shared.
            if (new File(selectedPath + ".shared").exists()) {
                Toast.makeText(activity, R.string.sharebootaim_had_shared,
                        Toast.LENGTH_LONG).show();
                return;
            }
            shareDialog = new ShareBootAnimDialog(activity, selectedPath, shareCallback);
            shareDialog.show();
            break;
        case R.id.btn_apply_animate:
            StatService.onEvent(activity, "local_item_apply_click", statTag);
            UbcReporter.submitEvent(activity, (byte) 8);
            // Applying the animation that is already current only shows a toast.
            if(selectedPath.equals(BootAnimUtils.getCurrentAnimation(activity))) {
                Toast mToast = Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.current_animate_in_used),
                        Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.setDuration(50000);
                mToast.show();
                return;
            }
            // A system path is applied by restoring the default and re-querying. Any other path
            // goes to SetAsAnimTask with the single selected path.
            if (isSystemAnimate(selectedPath)) {
                showSystemDefaultAnimateToast();
                refreshCursor();
            } else {
                SetAsAnimTask task = new SetAsAnimTask(this, (byte) 0);
                String[] paths = new String[]{selectedPath};
                task.execute(paths);
            }
            break;
        case R.id.btn_animate_delete:
            StatService.onEvent(activity, "local_item_DELETE_click", statTag);
            UbcReporter.submitEvent(activity, (byte) 10);
            if (isSystemAnimate(selectedPath)) {
                Toast mToast = Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.system_animate_delete),
                        Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.setDuration(50000);
                mToast.show();
                return;
            }
            TitleMessageDialog dialog = new TitleMessageDialog(activity);
            dialog.setTitle(getString(R.string.delete));
            dialog.setMessage(getString(R.string.delete_zip));
            // The confirm listener receives the row view. Cancel and the back key only dismiss;
            // nothing is deleted in those cases.
            dialog.setOkListener(new SetAsAnimConfirmListener(this, dialog, view));
            dialog.setCancelListener(new DialogDismissListener(this, dialog));
            dialog.setOnKeyListener(new BackKeyDismissListener(this));
            dialog.setCancelText(activity.getString(R.string.cancel));
            dialog.show();
            break;
        default:
            return;
        }
        
        if(slideExpandableAdapter.isAnyItemExpanded()) {
            slideExpandableAdapter.collapseLastOpen();
        }
    }

    /**
     * Null-safe, so a missing path counts as not a system animation.
     */
    private static boolean isSystemAnimate(String path) {
        return (path != null && BootAnimationManager.isDefaultAnimation(path));
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor newCursor = (Cursor) data;
        if(newCursor != null) {
            cursor = newCursor;
            if(videoAdapter != null) {
                videoAdapter.changeCursor(newCursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if(videoAdapter != null) {
            videoAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean stop = false;
        // While the activity is finishing, every item is reported as handled and nothing runs.
        if(getActivity().isFinishing()) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.animate_refresh:
                // The refresh saves the current count, shows the dialog with the old total and 0
                // new, re-queries, then updates the message. Example: previous 5 and new total 7
                // shows "7, 2"; a total lower than the previous count is clamped to 0 new.
                int i = cursor != null ? cursor.getCount() : 0;
                previousVideoCount = i;
                if (scanDialog != null) {
                    scanDialog.dismiss();
                    scanDialog = null;
                }
                scanMessage = getString(
                        R.string.scan_zip_msg, totalVideoCount,
                        0);

                scanDialog = new ProgressDialog(new ContextThemeWrapper(activity, 0));
                scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                scanDialog.setMessage(scanMessage);
                // Gives the dialog the system-alert window type instead of an ordinary application
                // window.
                scanDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                scanDialog.show();
                
                if(cursor != null) {
                    cursor.close();
                }
                cursor = videoStore.queryImages();
                if (videoAdapter != null) {
                    videoAdapter.changeCursor(cursor);
                }
                totalVideoCount = cursor != null ? cursor.getCount() : 0;
                // Also reloads loader 2, so its cursor replaces the one queried just above once it
                // finishes.
                restartVideoLoader();
                if (scanDialog != null && scanDialog.isShowing()) {
                    int j = totalVideoCount - previousVideoCount;
                    if (j < 0) {
                        j = 0;
                    }
                    scanMessage = getString(R.string.scan_zip_msg,
                            totalVideoCount, j);
                    scanDialog.setMessage(scanMessage);
                    scanDialog.show();
                }
                // RefreshRunnable runs on the main-looper handler one second after the dialog is
                // updated.
                handler.postDelayed(new RefreshRunnable(this), 1000);
                stop = true;
            break;

            case R.id.video_setting:
                StatService.onEvent(activity, "settings_click_event",
                        "settings_click_event");
                UbcReporter.submitEvent(activity, (byte) 11);
    
                Intent intent01 = new Intent(activity, SettingsActivity.class);
                startActivity(intent01);
                stop = true;
            break;

            case R.id.video_share:
                StatService.onEvent(activity, "share_app_click", "share_app_click");
    
                final Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra("android.intent.extra.SUBJECT",
                        activity.getString(R.string.app_name));
                intent2.putExtra("android.intent.extra.TEXT",
                        activity.getString(R.string.share_text_in_bootfrag));
                // The new-task flag lets the chooser start outside this activity's task.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final Intent shareintent = Intent.createChooser(intent2,
                        activity.getString(R.string.select_app));
                if (shareintent != null) {
                    try {
                        startActivity(shareintent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Can't find share component to share", Toast.LENGTH_SHORT).show();
                    }
                }
                stop = true;
            break;

            default:
                // Items not handled here are passed to the framework's default handling.
                stop = super.onOptionsItemSelected(item);
            break;
        }
        return stop;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A row left expanded is collapsed when the fragment pauses.
        if(slideExpandableAdapter.isAnyItemExpanded()) {
            slideExpandableAdapter.collapseLastOpen();
        }
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop destroys loader 2, so after a stop this call takes the initLoader branch.
        restartVideoLoader();
        StatService.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        
        getLoaderManager().destroyLoader(2);
    }
}
