/*
 * Callbacks through which a drag marks the cell being dragged and moves an item from one position
 * to another.
 */
package com.calvilor.bootanimation.model;

public interface DragListener {
    void onItemMoved(int from, int to);

    void onItemSelected(int position);
}
