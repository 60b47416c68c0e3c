/*
 * On click, toggles a SlidingDrawer: an expanded drawer animates closed, a collapsed one animates
 * open, and a locked drawer ignores the click.
 */
package com.calvilor.bootanimation.widget;

import android.view.View;

final class DrawerHandleClickListener implements View.OnClickListener {
    final SlidingDrawer drawer;

    private DrawerHandleClickListener(SlidingDrawer slidingDrawer) {
        drawer = slidingDrawer;
    }

    DrawerHandleClickListener(SlidingDrawer slidingDrawer, byte b) {
        this(slidingDrawer);
    }

    @Override
    public final void onClick(View view) {
        if (!drawer.locked) {
            if (drawer.expanded) {
                drawer.animateClose();
            } else {
                drawer.animateOpen();
            }
        }
    }
}
