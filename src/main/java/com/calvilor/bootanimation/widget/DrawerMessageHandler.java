/*
 * Routes messages to a SlidingDrawer on this handler's thread. A message whose what code is 1000
 * runs drawer.doAnimation; any other code is dropped. The byte-argument constructor only
 * delegates.
 */
package com.calvilor.bootanimation.widget;

import android.os.Handler;
import android.os.Message;

final class DrawerMessageHandler extends Handler {
    final SlidingDrawer drawer;

    private DrawerMessageHandler(SlidingDrawer slidingDrawer) {
        drawer = slidingDrawer;
    }

    DrawerMessageHandler(SlidingDrawer slidingDrawer, byte b) {
        this(slidingDrawer);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                drawer.doAnimation();
                return;
            default:
                return;
        }
    }
}
