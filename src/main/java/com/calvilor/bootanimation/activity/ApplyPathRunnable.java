package com.calvilor.bootanimation.activity;

/**
 * Wraps a call to BootAnimationActivity.onFrameExtracted with the observer's activity and the captured
 * path, so the call can be posted as a Runnable.
 */
final class ApplyPathRunnable implements Runnable {
    final AnimationDirObserver outer;
    final String path;

    ApplyPathRunnable(AnimationDirObserver outer, String path) {
        this.outer = outer;
        this.path = path;
    }

    @Override
    public final void run() {
        com.calvilor.bootanimation.activity.BootAnimationActivity.onFrameExtracted(outer.activity, path);
    }
}
