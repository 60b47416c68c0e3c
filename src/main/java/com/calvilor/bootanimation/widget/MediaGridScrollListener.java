/*
 * When grid scrolling comes to rest (state 0, idle), records the grid's first visible item in the
 * static MediaGridView.selectedPosition and logs it. Because that field is static, every grid
 * shares one saved position. onScroll calls are ignored.
 */
package com.calvilor.bootanimation.widget;

import android.util.Log;
import android.widget.AbsListView;

final class MediaGridScrollListener implements AbsListView.OnScrollListener {

	MediaGridScrollListener(MediaGridView gv) {
		gridView = gv;
	}

	final MediaGridView gridView;

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0) {
			MediaGridView.selectedPosition = gridView.getFirstVisiblePosition();
			Log.d("MediaListView", (new StringBuilder())
					.append("onScrollStateChanged mListPos = ")
					.append(MediaGridView.selectedPosition).toString());
		}
	}
}
