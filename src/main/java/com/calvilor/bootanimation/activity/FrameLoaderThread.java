/*
 * Producer thread of the preview: it decodes frames from the activity's parser into the shared
 * queue, keeping at most about 10 ahead of the drawer. When the parser returns null it sets state
 * 2 and wakes the drawer so it can finish; a pause makes it return without changing state.
 */
package com.calvilor.bootanimation.activity;

import android.graphics.Bitmap;

final class FrameLoaderThread extends Thread {
    final AnimationPreviewActivity activity;
    
    FrameLoaderThread(AnimationPreviewActivity activity) {
        this.activity = activity;
    }
    
    public final void run()
    {
        Bitmap frame;
        while (true) {
            activity.frameLock.lock();
            // wait while the queue already holds 10 decoded frames
            if (activity.frameQueue.size() >= 10) {
                try {
                    if (activity.paused) {
                        activity.frameLock.unlock();
                        return;
                    }
                    // Woken by the drawer's frameReady signal after each frame it removes.
                    activity.frameReady.await();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // The lock is released before decoding, so the drawer can keep removing frames while
            // nextFrame runs.
            activity.frameLock.unlock();
            if (activity.paused) {
                return;
            }
            frame = this.activity.parser.nextFrame();
            if (frame == null) {
                break;
            }
            this.activity.frameLock.lock();
            this.activity.frameQueue.add(frame);
            // signalAll wakes the drawer if it is waiting on an empty queue.
            this.activity.frameConsumed.signalAll();
            this.activity.frameLock.unlock();
        }

        // State 2 means no more frames will come; the signal lets a drawer waiting on an empty
        // queue see it and end.
        this.activity.frameLock.lock();
        this.activity.state = 2;
        this.activity.frameConsumed.signalAll();
        this.activity.frameLock.unlock();
    }
}
