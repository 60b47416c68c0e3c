package com.calvilor.bootanimation.widget;

import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Drives the rendering of a BootImage from a background thread: it posts the render task to the
 * main thread once per frame and waits until that run has moved frame on before posting the next,
 * since each run first drops any queued copy of itself. The run past the last frame reports the
 * end (onFrame with the count, then onFinish).
 */
final class AnimationHost extends AsyncTask {

    /** Past this many frames a toast warns; the frames are still all rendered. */
    private static final int MAX_ANIMATE_COUNT = 150;

    final BootImage bootImage;

    private AnimationHost(BootImage bootImage) {
        this.bootImage = bootImage;
    }

    /**
     * The byte argument is ignored. This constructor only forwards to the private one.
     */
    AnimationHost(BootImage bootImage, byte b) {
        this(bootImage);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        int count = bootImage.pathList.size();
        if (count > MAX_ANIMATE_COUNT) {
            bootImage.handler.post(new MaxAnimateCountToast(this));
        }
        while (bootImage.frame <= count) {
            if (bootImage.activity == null || bootImage.activity.isFinishing()) {
                break;
            }
            int frame = bootImage.frame;
            bootImage.handler.post(bootImage.loadTask);
            while (bootImage.frame == frame && !bootImage.activity.isFinishing()) {
                SystemClock.sleep(10);
            }
        }
        BootImage.markFinished(bootImage);
        return null;
    }
}
