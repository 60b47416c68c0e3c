package com.calvilor.bootanimation.widget.slidexpadable;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.calvilor.bootanimation.R;

/**
 * Wraps the adapter of an ActionSlideExpandableListView. Each row's expandable_toggle_button shows
 * or hides the row's area "expandable"; at most one row is open at a time. The action buttons
 * given to setItemActionListener report their clicks with the row view and position.
 */
public class ExpandableListController implements WrapperListAdapter {
	private final ListAdapter wrapped;
	private ActionButtonListener actionListener;
	private int[] actionButtonIds;
	// Position of the open row, -1 when every row is closed.
	private int openPosition = -1;
	// The expandable area shown for openPosition, null once its view went to another row.
	private View openArea;

	public ExpandableListController(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	final void setItemActionListener(ActionButtonListener listener, int[] buttonIds) {
		actionListener = listener;
		actionButtonIds = buttonIds;
	}

	public boolean isAnyItemExpanded() {
		return openPosition != -1;
	}

	/**
	 * Closes the open row, if any.
	 */
	public void collapseLastOpen() {
		if (openArea != null) {
			openArea.setVisibility(View.GONE);
		}
		openArea = null;
		openPosition = -1;
	}

	public void collapseExpanded() {
		collapseLastOpen();
	}

	/**
	 * Drops the listener and the row view it holds; called when the owner is destroyed.
	 */
	public void release() {
		openArea = null;
		openPosition = -1;
		actionListener = null;
	}

	final void toggle(View area, int position) {
		if (position == openPosition) {
			collapseLastOpen();
			return;
		}
		collapseLastOpen();
		area.setVisibility(View.VISIBLE);
		openArea = area;
		openPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = wrapped.getView(position, convertView, parent);
		if (view == null) {
			return view;
		}
		final int itemPosition = position;
		View area = view.findViewById(R.id.expandable);
		View toggle = view.findViewById(R.id.expandable_toggle_button);
		if (area != null) {
			// A recycled view shows the state of the row it now holds.
			if (position == openPosition) {
				area.setVisibility(View.VISIBLE);
				openArea = area;
			} else {
				area.setVisibility(View.GONE);
				if (area == openArea) {
					openArea = null;
				}
			}
			if (toggle != null) {
				final View toggledArea = area;
				toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggle(toggledArea, itemPosition);
					}
				});
			}
		}
		if (actionButtonIds != null) {
			for (int id : actionButtonIds) {
				View button = view.findViewById(id);
				if (button != null) {
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (actionListener != null) {
								actionListener.onItemButtonClick(view, v, itemPosition);
							}
						}
					});
				}
			}
		}
		return view;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
