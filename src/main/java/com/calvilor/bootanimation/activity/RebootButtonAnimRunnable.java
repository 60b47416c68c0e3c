/*
 * Runnable that asks RebootAnimSpecActivity's handler to process message 4, which advances the
 * installing label and posts checkRunnable after 1500 ms.
 */
package com.calvilor.bootanimation.activity;

final class RebootButtonAnimRunnable implements Runnable {
    final RebootAnimSpecActivity activity;
    
    RebootButtonAnimRunnable(RebootAnimSpecActivity rebootAnimSpecActivity) {
        this.activity = rebootAnimSpecActivity;
    }

    @Override
    public final void run() {
        this.activity.handler.sendMessage(this.activity.handler.obtainMessage(4));
    }
}
