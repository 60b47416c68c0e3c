/*
 * Backs a draggable image grid over an items list of ImageItem entries that is shared with its
 * creator. Drags arrive through DragListener: onItemSelected hides the cell being dragged and
 * onItemMoved reorders the list. Each cell's delete button goes through DeleteClickListener to the
 * OnItemRemoveListener. Every getView builds a fresh cell showing the background drawable of the
 * item's thumbnail view.
 */
package com.calvilor.bootanimation.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.fragment.ImageItem;

import java.util.Collections;
import java.util.List;

public final class DragGridAdapter extends BaseAdapter implements DragListener {
    OnItemRemoveListener listener;
    Context context;
    List items;
    private LayoutInflater inflater;
    /**
     * Position of the hidden cell; -1 matches no position, so no cell is hidden.
     */
    private int selectedPosition = -1;

    public DragGridAdapter(Context context, List items,
            OnItemRemoveListener listener) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int id) {
        return (long) id;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // convertView is ignored and a new cell is inflated each call, so a cell never carries an
        // old hidden state or an old delete position.
        View view2 = this.inflater.inflate(R.layout.drag_gridview_item, null);
        ImageView imageView = (ImageView) view2
                .findViewById(R.id.imageViewDargItem);
        ImageView buttonDelete = (ImageView) view2
                .findViewById(R.id.delet_image_button);
        imageView.setImageDrawable(((ImageItem) this.items.get(position)).thumbnail
                .getBackground());
        buttonDelete.setOnClickListener(new DeleteClickListener(this, position));
        // The selected cell keeps its place in the layout but is invisible, leaving a gap at that
        // position.
        if (position == this.selectedPosition) {
            view2.setVisibility(View.INVISIBLE);
        }
        return view2;
    }

    @Override
    public final void onItemSelected(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Reorders the list only; nothing is redrawn until the next notifyDataSetChanged, such as the
     * one in onItemSelected.
     */
    @Override
    public final void onItemMoved(final int from, final int to) {
        // Adjacent swaps shift every item between the two positions by one. Example with
        // [A,B,C,D], from 1 to 3: swaps (1,2) then (2,3) give [A,C,D,B]; from 3 to 1 gives
        // [A,D,B,C].
        ImageItem item = (ImageItem) this.items.get(from);
        if (from < to) {
            int pos = from;
            while (pos < to) {
                Collections.swap(this.items, pos, pos + 1);
                pos++;
            }
        } else if (from > to) {
            int pos = from;
            while (pos > to) {
                Collections.swap(this.items, pos, pos - 1);
                pos--;
            }
        }
        this.items.set(to, item);
    }
}
