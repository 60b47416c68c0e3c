/*
 * Each time list scrolling comes to rest, saves the list's first visible position in the static
 * MediaListView.selectedPosition and logs it. Because that field is static, every MediaListView
 * shares one stored position. The byte constructor argument is ignored.
 */
package com.calvilor.bootanimation.widget;

import android.util.Log;
import android.widget.AbsListView;

final class MediaListScrollListener implements AbsListView.OnScrollListener {
	final MediaListView listView;

	private MediaListScrollListener(final MediaListView medialistview) {
		listView = medialistview;
	}

	MediaListScrollListener(final MediaListView medialistview, final byte ignored) {
		this(medialistview);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			MediaListView.selectedPosition = listView.getFirstVisiblePosition();
			Log.d("MediaListView", "onScrollStateChanged mListPos = "+ MediaListView.selectedPosition);
		}
	}

}
