/*
 * A ListView that installs its scroll listener in every constructor and holds a timer, handler and
 * update listener built with this view. selectedPosition is static, so all instances share it, and
 * -1 marks no saved position.
 */
package com.calvilor.bootanimation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.calvilor.bootanimation.model.MediaListAdapter;

public class MediaListView extends ListView {

    static int selectedPosition = -1; 
	MediaListAdapter mediaAdapter = null;
	MediaListUpdateTimer refreshTimer = new MediaListUpdateTimer(this);
	private MediaListScrollListener scrollListener = new MediaListScrollListener(this, (byte) 0);
	MediaListHandler gestureListener = new MediaListHandler(this, (byte) 0);
	public final MediaListUpdateListener adapterListener = new MediaListUpdateListener(this, (byte) 0); 

	public MediaListView(Context context) {
		super(context);
		setOnScrollListener(scrollListener);
	}

	public MediaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(scrollListener);
	}

	public MediaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(scrollListener);
	}
}
