/*
 * A GridView that installs a scroll listener in every constructor and owns a timer, a handler and
 * a ProgressListener, each built as a helper holding this view. selectedPosition is static, so one
 * saved position is shared by all instances, and restoreSelection scrolls back to it. onDraw logs
 * exceptions thrown while drawing instead of propagating them.
 */
package com.calvilor.bootanimation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.GridView;

import com.calvilor.bootanimation.async.ProgressListener;
import com.calvilor.bootanimation.model.MediaListAdapter;

public class MediaGridView extends GridView {

	MediaListAdapter mediaAdapter = null;
    /**
     * -1 means no saved position; since the field is static it also outlives any single view.
     */
    static int selectedPosition = -1;
    public final ProgressListener dataObserver = new MediaGridUpdateListener(this);
	CountDownTimer refreshTimer = new MediaGridUpdateTimer(this);
	public Handler refreshHandler = new MediaGridHandler(this);
	private AbsListView.OnScrollListener scrollListener = new MediaGridScrollListener(this);

	public MediaGridView(Context context) {
		super(context);
		setOnScrollListener(scrollListener);
	}

	public MediaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(scrollListener);
	}

	public MediaGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(scrollListener);
	}
	
	public final void restoreSelection() {
		Log.d("MediaListView", "mListPos = " + selectedPosition);
		// With no saved position, the current scroll is left unchanged.
		if (selectedPosition != -1) {
			setSelection(selectedPosition);
		}
	}
    @Override
    protected void onDraw(Canvas canvas) {
        try {
			super.onDraw(canvas);
		} catch (Exception e) {
			Log.d("MediaListView", "view draw exception");
		}
    }

}
