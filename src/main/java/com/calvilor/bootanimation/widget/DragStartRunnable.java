/*
 * Starts a drag in DragGridView: it marks the view as dragging, vibrates for 50 ms, hides the
 * pressed item's view and creates the floating drag image at the touch-down point.
 */
package com.calvilor.bootanimation.widget;

import android.view.View;

final class DragStartRunnable implements Runnable {
    final DragGridView view;

    DragStartRunnable(DragGridView dragGridView) {
        view = dragGridView;
    }

    @Override
    public final void run() {
        DragGridView.markDragging(view);
        view.vibrator.vibrate(50);
        view.dragView.setVisibility(View.INVISIBLE);
        DragGridView.createDragImage(view, view.dragBitmap, view.downX, view.downY);
    }
}
