package com.calvilor.bootanimation.activity;

/**
 * Runnable that calls LauncherActivity.insertDefaultAnimation for the given activity.
 */
final class LauncherDelayRunnable implements Runnable {

    final LauncherActivity activity;

    LauncherDelayRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LauncherActivity.insertDefaultAnimation(activity);
    }
}
