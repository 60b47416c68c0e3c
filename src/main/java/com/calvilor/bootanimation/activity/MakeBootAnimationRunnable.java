/*
 * Runnable that calls start on the bootImage held by MakeBootAnimation, so that call can be posted
 * and run later.
 */
package com.calvilor.bootanimation.activity;

final class MakeBootAnimationRunnable implements Runnable {
    final MakeBootAnimation activity;
    
    MakeBootAnimationRunnable(MakeBootAnimation makeBootAnimation) {
        this.activity = makeBootAnimation;
    }

    @Override
    public final void run() {
        this.activity.bootImage.start();
    }
}
