package com.calvilor.bootanimation.activity;

import android.view.Gravity;
import android.widget.Toast;

import com.calvilor.bootanimation.R;

final class ExtractSuccessRunnable implements Runnable {
    /**
     * Main-thread step run after a successful extraction that releases the parser, shows the
     * success toast, reports the end of extraction to the activity, starts building the animation
     * and stops folder watching.
     */
    final BootAnimationActivity activity;

    ExtractSuccessRunnable(BootAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
        activity.hideAndReleaseParser();
        Toast toast = Toast.makeText(activity, activity.getString(R.string.extract_ok),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(1000);
        toast.show();
        BootAnimationActivity.onExtractFinished(activity);
        activity.startMakeAnimate();
        activity.folderObserver.stopWatching();
    }
}
