/*
 * Consumer thread of the preview: it takes decoded frames from the activity's queue and draws each
 * one onto the preview surface at the parser's frame interval. The queue is shared with
 * FrameLoaderThread under frameLock. This thread signals frameReady after each removal, and the
 * loader signals frameConsumed after each add or once decoding ends. The thread exits by sending
 * message 4 to the handler when paused or message 3 after the last frame, setting state to 3.
 */
package com.calvilor.bootanimation.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class FrameDrawThread extends Thread {
    final AnimationPreviewActivity activity;
    
    FrameDrawThread(AnimationPreviewActivity activity) {
        this.activity = activity;
    }
    
    public final void run()
    {
        SurfaceHolder holder = this.activity.previewSurface.getHolder();
        Bitmap frame;
        Canvas canvas;
        long time;
        while (true) {
            // The lock guards the queue, state and paused checks, and is released before the sleep
            // and drawing so the loader can keep decoding.
            activity.frameLock.lock();
            // On an empty queue: in state 1 while not playing, wait for the loader while it runs;
            // in state 1 while playing or after the loader has ended, or in state 2, set state 3,
            // post message 3 and stop.
            if (activity.frameQueue.size() == 0)
            {
                if (activity.state == 1 && !activity.playing && activity.previewWorker.isAlive()) {
                    try {
                        if (activity.paused) {
                            activity.frameLock.unlock();
                            activity.handler.sendEmptyMessage(4);
                            return;
                        }
                        // After waking, flow goes on to the pause check and the removal without
                        // testing the queue again.
                        activity.frameConsumed.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (activity.state == 1 || activity.state == 2) {
                    activity.state = 3;
                    activity.handler.sendEmptyMessage(3);
                    activity.frameLock.unlock();
                    return;
                }
            }
            // A pause reached with frames still queued also ends the thread, with state 3 and
            // message 4.
            if (activity.paused) {
                activity.frameLock.unlock();
                activity.state = 3;
                activity.handler.sendEmptyMessage(4);
                return;
            }

            frame = (Bitmap) activity.frameQueue.remove();
            // Wakes a loader that was waiting on a full queue, since a slot is now free.
            activity.frameReady.signal();
            activity.frameLock.unlock();
            // keep the frame interval by sleeping until the scheduled time
            if (activity.startTime != 0) {
                time = activity.startTime - System.currentTimeMillis();
                if (time > 0)
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }

            // The bitmap is scaled to the canvas clip bounds, so any frame size fills the surface.
            canvas = holder.lockCanvas();
            canvas.drawBitmap(frame, null, canvas.getClipBounds(), null);
            holder.unlockCanvasAndPost(canvas);
            // The first frame is drawn at once and fixes the schedule; later frames add one
            // interval each, so delays do not add up. With a 100 ms interval and a first draw at
            // 1000, the next is due at 1100; if it is ready at 1040 the thread sleeps 60 ms, and
            // if drawing falls behind there is no sleep until it catches up.
            if (activity.startTime == 0)
                activity.startTime = System.currentTimeMillis() + activity.parser.getFrameInterval();
            else this.activity.startTime += activity.parser.getFrameInterval();
        }
    }
}
