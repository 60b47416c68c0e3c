/*
 * Handles the delete button of one DragGridAdapter cell, bound to the position the cell had when
 * its view was built.
 */
package com.calvilor.bootanimation.model;

import android.view.View;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.fragment.ImageItem;

final class DeleteClickListener implements View.OnClickListener {
    final int position;
    final DragGridAdapter adapter;

    DeleteClickListener(DragGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Removal is refused unless more than four items are present, so the grid never drops
        // below four; with four or fewer a short toast is shown instead.
        if (this.adapter.items.size() > 4) {
            // The adapter does not remove the item itself; the refresh below shows whatever
            // onRemove left in the shared items list.
            this.adapter.listener
                    .onRemove((ImageItem) this.adapter.items.get(this.position));
            this.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this.adapter.context,
                    R.string.pick_images_select_least, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
