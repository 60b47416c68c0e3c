/*
 * Packs the prepared boot animation files into a stored zip off the main thread, then opens the
 * preview or goes back to root checking. onPreExecute creates progressDialog on MakeBootAnimation,
 * doInBackground builds the archive and runs the follow-up steps, and onPostExecute dismisses that
 * same dialog, so the field must be set before the task runs and read only after it finishes. The
 * result is true on success and false if any step inside the try throws.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.ZipPacker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipOutputStream;

final class MakeAnimationZipTask extends AsyncTask {
    final MakeBootAnimation activity;

    private MakeAnimationZipTask(MakeBootAnimation makeBootAnimation) {
        this.activity = makeBootAnimation;
    }

    /**
     * The byte argument is ignored; this constructor only delegates, and it is the one the rest of
     * the package can call.
     */
    MakeAnimationZipTask(MakeBootAnimation makeBootAnimation, byte b) {
        this(makeBootAnimation);
    }

    /**
     * A cancelled task returns null, but AsyncTask then calls onCancelled instead of
     * onPostExecute, so the Boolean unboxing there never sees it.
     */
    private Boolean a() {
        if (isCancelled()) {
            return null;
        }
        int lastIndexOf = AppPaths.BOOTANIMATION_DIR.lastIndexOf('/');
        // Cutting at the last slash keeps the parent path, so "a/b/c" becomes "a/b", and for a
        // path with a trailing slash only that slash is removed, so "a/b/" also becomes "a/b".
        String sourceDir = AppPaths.BOOTANIMATION_DIR.substring(0, lastIndexOf);
        String str2 = AppPaths.ZIP_DIR;
        String str3 = AppPaths.ZIP_DIR + "bootanimation_new.zip";
        ZipPacker zipPacker = new ZipPacker();
        try {
            File file = new File(sourceDir);
            File file2 = new File(str2);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(str2 + "bootanimation_new.zip");
            CheckedOutputStream checkedOutputStream = new CheckedOutputStream(fileOutputStream, new CRC32());
            ZipOutputStream zipOutputStream = new ZipOutputStream(checkedOutputStream);
            // Entries are stored without compression.
            try {
                zipOutputStream.setMethod(0);
                zipPacker.addToZip(zipOutputStream, file, "");
                zipOutputStream.close();
            } finally {
                fileOutputStream.close();
            }
            MakeBootAnimation.copyZipToOutput(this.activity);
            MakeBootAnimation.saveThumbnail(this.activity);
            MakeBootAnimation.saveZipRecord(this.activity);
            BootAnimUtils.resetAnimFiles();
            BootAnimUtils.clearCacheDirs();
            return Boolean.valueOf(true);
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.valueOf(false);
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return a();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        super.onPostExecute(bool);
        this.activity.progressDialog.dismiss();
        // On success the task moves on only while the host activity is alive; if it is finishing,
        // the dialog is dismissed and nothing else happens.
        if (bool.booleanValue()) {
            Activity hostActivity = this.activity.activity;
            if (!(hostActivity == null || hostActivity.isFinishing())) {
                MakeBootAnimation.markFinished(this.activity);
                Intent intent = new Intent(this.activity.activity, AnimationPreviewActivity.class);
                intent.putExtra("animation_path", AppPaths.ZIP_DIR + this.activity.getBaseName() + ".zip");
                this.activity.startActivity(intent);
                this.activity.finish();
            }
        } else {
            BootAnimUtils.clearCacheDirs();
            Intent intent = new Intent();
            intent.setClass(this.activity, RootCheckActivity.class);
            // 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so an existing RootCheckActivity in the task
            // comes forward and the screens above it close.
            intent.setFlags(67108864);
            this.activity.startActivity(intent);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        String string = this.activity.getString(R.string.video_cut_make_anima_toast);
        this.activity.progressDialog = new ProgressDialog(new ContextThemeWrapper(this.activity.activity, 1));
        this.activity.progressDialog.setProgressStyle(0);
        this.activity.progressDialog.setMessage(string);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.setCancelable(false);
        // 2003 is the system alert window type, and with touch-outside and back cancelling off,
        // the spinner stays until onPostExecute dismisses it.
        this.activity.progressDialog.getWindow().setType(2003);
        this.activity.progressDialog.show();
    }
}
