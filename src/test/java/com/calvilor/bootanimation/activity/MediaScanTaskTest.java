package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.calvilor.bootanimation.MediaScanner;
import com.calvilor.bootanimation.PhoneClock;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Exporting the picked frames to the gallery from the frames screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScanner.class)
public class MediaScanTaskTest {

    @Test
    public void exportsThePickedFramesAndOpensTheGallery() throws Exception {
        BootAnimationActivity frames = Make.framesOfSlowClip().get();
        // Three frames are there, so select-all picks a set that is not empty.
        PhoneClock.until(() -> frames.extractedPaths.size() >= 3, 10000);
        // the action bar's select-all, then Export in the menu
        frames.getActionBar().getCustomView().findViewById(R.id.bt_delete_video).performClick();
        // picked is fixed here; the later select-none must not change what is copied.
        int picked = frames.selectedPaths.size();
        assertTrue(picked >= 3);
        Menu menu = new RoboMenu(frames);
        frames.onCreateOptionsMenu(menu);
        frames.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_export_image));
        // the export waits for ffmpeg (one AsyncTask at a time); a select-none meanwhile does not
        // change what it copies
        View selectAll = frames.getActionBar().getCustomView().findViewById(R.id.bt_delete_video);
        selectAll.performClick();
        // The selection is now empty, so an export that read it when run would copy nothing.
        assertEquals(0, frames.selectedPaths.size());
        // With the rest of the clip, ffmpeg can finish, and the waiting export then runs.
        Make.halves.release();
        File exported = new File(AppPaths.EXPORT_IMAGE_DIR);
        // Polls real time, every 50 ms for up to 10 s, because the copying is done by an
        // AsyncTask, not by the clock.
        for (long end = System.currentTimeMillis() + 10000; exported.list().length < picked
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        PhoneClock.until(() -> exportDialog() != null, 10000);
        // Exactly picked files: no fewer, and none of the frames that came after select-all.
        assertEquals(picked, exported.list().length);
        exportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneClock.run(100);
        // Make.started keeps the last ACTION_VIEW intent and skips the others started.
        assertEquals("image/*", Make.started(frames, Intent.ACTION_VIEW).getType());
    }

    /**
     * Returns the first showing AlertDialog that is not a ProgressDialog, which is itself an
     * AlertDialog; returns null while none is showing.
     */
    private static AlertDialog exportDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
