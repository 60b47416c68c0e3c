package com.calvilor.bootanimation.widget.slidexpadable;

import android.view.View;

/**
 * Receives clicks on the action buttons that ActionSlideExpandableListView.setItemActionListener
 * registered for every row. The list calls onItemButtonClick; a listener may override that or
 * onActionButtonClick, which onItemButtonClick hands on to.
 */
public interface ActionButtonListener {
	/**
	 * @param itemView the row view holding the button
	 * @param buttonView the action button that was clicked
	 * @param position the row's position in the list's adapter
	 */
	default void onItemButtonClick(View itemView, View buttonView, int position) {
		onActionButtonClick(itemView, buttonView, position);
	}

	default void onActionButtonClick(View itemView, View buttonView, int position) {
	}
}
