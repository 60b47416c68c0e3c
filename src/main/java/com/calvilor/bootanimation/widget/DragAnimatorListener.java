/*
 * Blocks dragging in a DragGridView while an animation runs: dragEnabled is cleared when the
 * animation starts and set again when it ends.
 */
package com.calvilor.bootanimation.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class DragAnimatorListener extends AnimatorListenerAdapter {
    final DragGridView view;

    DragAnimatorListener(DragGridView dragGridView) {
        view = dragGridView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        view.dragEnabled = true;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        view.dragEnabled = false;
    }
}
