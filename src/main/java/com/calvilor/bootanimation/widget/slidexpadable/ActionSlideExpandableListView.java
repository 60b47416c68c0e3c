package com.calvilor.bootanimation.widget.slidexpadable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows open an area of action buttons. setAdapter wraps the adapter in an
 * ExpandableListController, which getAdapter then returns.
 */
public class ActionSlideExpandableListView extends ListView {
	private ActionButtonListener actionListener;
	private int[] actionButtonIds;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every row's views with the given ids report their clicks to listener, with the row view and
	 * its position.
	 */
	public void setItemActionListener(ActionButtonListener listener, int... buttonIds) {
		actionListener = listener;
		actionButtonIds = buttonIds;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof WrapperListAdapter && !(adapter instanceof ExpandableListController)) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof ExpandableListController) {
			((ExpandableListController) adapter).setItemActionListener(listener, buttonIds);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			super.setAdapter(null);
			return;
		}
		ExpandableListController controller = new ExpandableListController(adapter);
		controller.setItemActionListener(actionListener, actionButtonIds);
		super.setAdapter(controller);
	}
}
