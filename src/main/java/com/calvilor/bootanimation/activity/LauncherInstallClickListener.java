/*
 * Click handler for a TitleMessageDialog. It stores the given path on the LauncherActivity as
 * selectedPath, asks the activity's download helper to check and download that path under the
 * given name and the app-name string, then dismisses the dialog.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

import com.calvilor.bootanimation.R;

final class LauncherInstallClickListener implements View.OnClickListener {

    final LauncherActivity activity;
    final String path;
    final String name;
    final com.calvilor.bootanimation.widget.TitleMessageDialog dialog;

    LauncherInstallClickListener(LauncherActivity activity, String path, String name,
            com.calvilor.bootanimation.widget.TitleMessageDialog dialog) {
        this.activity = activity;
        this.path = path;
        this.name = name;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.selectedPath = path;
        activity.downloadHelper.checkAndDownload(activity.selectedPath, name, activity.getString(R.string.app_name));
        dialog.dismiss();
    }

}
