/*
 * Main-thread step run when the video cannot be extracted that shows a toast, releases the parser,
 * and tells the activity extraction is over unless it is finishing.
 */
package com.calvilor.bootanimation.activity;

import android.view.Gravity;
import android.widget.Toast;

import com.calvilor.bootanimation.R;

final class ExtractUnsupportedRunnable implements Runnable {
    final BootAnimationActivity activity;

    ExtractUnsupportedRunnable(BootAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
        Toast toast = Toast.makeText(activity, activity.getString(R.string.extract_no_support),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(1000);
        toast.show();
        activity.hideAndReleaseParser();
        // The toast and parser release happen in any case; only the completion callback is skipped
        // for a closing activity.
        if (!activity.isFinishing()) {
            BootAnimationActivity.onExtractFinished(activity);
        }
    }
}
