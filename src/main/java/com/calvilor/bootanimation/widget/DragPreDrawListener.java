/*
 * One-shot pre-draw hook for DragGridView. Before the next frame it unregisters itself, animates
 * items from the current dragPosition to the new position, and then records that position as
 * dragPosition. Returning true lets the frame draw.
 */
package com.calvilor.bootanimation.widget;

import android.view.ViewTreeObserver;

final class DragPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final DragGridView view;
    final ViewTreeObserver observer;
    final int position;

    DragPreDrawListener(DragGridView dragGridView, ViewTreeObserver viewTreeObserver, int position) {
        view = dragGridView;
        observer = viewTreeObserver;
        this.position = position;
    }

    @Override
    public final boolean onPreDraw() {
        observer.removeOnPreDrawListener(this);
        DragGridView.animateReorder(view, view.dragPosition, position);
        view.dragPosition = position;
        return true;
    }
}
