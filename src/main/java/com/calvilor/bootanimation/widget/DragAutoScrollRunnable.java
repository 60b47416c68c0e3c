/*
 * Auto-scrolls a DragGridView while the touch is beyond its edges, reposting the view's
 * moveRunnable every 25 ms to keep scrolling.
 */
package com.calvilor.bootanimation.widget;

final class DragAutoScrollRunnable implements Runnable {
    final DragGridView view;

    DragAutoScrollRunnable(DragGridView dragGridView) {
        view = dragGridView;
    }

    @Override
    public final void run() {
        int distance;
        // At the first or last item, pending repeats are cancelled, but the branches below can
        // post a new one.
        if (view.getFirstVisiblePosition() == 0 || view.getLastVisiblePosition() == view.getCount() - 1) {
            view.handler.removeCallbacks(view.moveRunnable);
        }
        // Below bottomEdge it scrolls 20 px down, above topEdge 20 px up, each over 10 ms. Between
        // the edges it scrolls 0 and stops repeating.
        if (view.moveY > view.bottomEdge) {
            distance = 20;
            view.handler.postDelayed(view.moveRunnable, 25);
        } else if (view.moveY < view.topEdge) {
            distance = -20;
            view.handler.postDelayed(view.moveRunnable, 25);
        } else {
            distance = 0;
            view.handler.removeCallbacks(view.moveRunnable);
        }
        view.smoothScrollBy(distance, 10);
    }
}
