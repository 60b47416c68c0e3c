/*
 * Main-thread step run when frame extraction ends. It warns when too few frames came out, releases
 * the parser, and, if the activity is still alive, moves the UI on to building the animation.
 */
package com.calvilor.bootanimation.activity;

import android.view.Gravity;
import android.widget.Toast;

import com.calvilor.bootanimation.R;

final class ExtractDoneRunnable implements Runnable {
    final BootAnimationActivity activity;

    ExtractDoneRunnable(BootAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
        // A toast shows only when one more than the extracted count is still below maxFrames; with
        // maxFrames 100, 50 extracted gives 51 < 100 and shows it, while 99 extracted gives 100
        // and does not.
        if (activity.extractedPaths.size() + 1 < activity.maxFrames) {
            Toast toast = Toast.makeText(activity, activity.getString(R.string.extract_cancel),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(1000);
            toast.show();
        }
        // The parser is released even when the activity is finishing; only the UI updates below
        // are skipped.
        activity.hideAndReleaseParser();
        if (!activity.isFinishing()) {
            activity.slidingDrawer.collapse();
            activity.scheduleFinish();
            activity.makeProgressTitle.setText(activity.getString(R.string.make_image_ok));
            activity.makeImageVideoTitle.setText(activity.getString(R.string.make_progress_msg_ok,
                    activity.getVideoName()));
            activity.selectAllVideos();
            activity.startMakeAnimate();
            // Folder watching stops last, after the animation build has been started.
            activity.folderObserver.stopWatching();
        }
    }
}
