/*
 * Watches one path for file modifications and hands each one to the activity's main-thread handler
 * as an ApplyPathRunnable, since FileObserver delivers events on its own background thread.
 */
package com.calvilor.bootanimation.activity;

import android.os.FileObserver;

final class AnimationDirObserver extends FileObserver {
    final BootAnimationActivity activity;

    public AnimationDirObserver(BootAnimationActivity activity, String path) {
        super(path, FileObserver.MODIFY);
        this.activity = activity;
    }

    @Override
    public void onEvent(int event, String path) {
        // The observer is registered for MODIFY only, so this case is the only one expected; any
        // other event value is ignored.
        switch (event) {
            case FileObserver.MODIFY:
                activity.handler.post(new ApplyPathRunnable(this,
                        path));
                break;
            default:
                break;
        }
    }
}
