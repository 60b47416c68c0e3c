/*
 * Adds long-press drag-and-drop reordering to a GridView whose adapter must implement
 * DragListener. On touch down, dispatchTouchEvent records where the finger is, snapshots the
 * touched item and schedules DragStartRunnable after longPressDelay; lifting the finger or moving
 * out of the item cancels it. Once a helper sets dragging and createDragImage adds a translucent
 * copy of the item as its own window, onTouchEvent makes that copy follow the finger. Entering
 * another cell tells the adapter to move and select the item, queues a pre-draw listener and
 * reposts DragAutoScrollRunnable. animateReorder slides the shifted neighbours into place.
 * onMeasure works out the column count itself when it is auto-fit, because animateReorder needs
 * that count.
 */
package com.calvilor.bootanimation.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.calvilor.bootanimation.model.DragListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {
	private DragListener dragAdapter;
	private int horizontalSpacing;
	private int columnWidth;
	private boolean columnsSet;
	/**
	 * A value of -1 means auto-fit that onMeasure has not resolved yet; after that it holds the
	 * column count that animateReorder divides by.
	 */
	int numColumns;
	int dragPosition;
	private int moveX;
	int moveY;
	int downX;
	int downY;
	/**
	 * Recomputed on each down as 1/5 and 4/5 of the grid height.
	 */
	int topEdge;
	int bottomEdge;
	int statusBarHeight;
	/**
	 * touchOffset* is where the finger sits inside the pressed item; rawOffset* converts grid
	 * coordinates to screen coordinates, so the drag window can be placed in screen space.
	 */
	int touchOffsetY;
	int touchOffsetX;
	int rawOffsetY;
	int rawOffsetX;
	/**
	 * Time in milliseconds before a drag is started
	 */
	private long longPressDelay = 1000;
		
	boolean dragging = false;
	Vibrator vibrator;
	
	View dragView = null;
	/**
	 * Whether items may be reordered while dragging
	 */
	boolean dragEnabled = true;
	
	Handler handler = new Handler();
	private Runnable longPressRunnable = new DragStartRunnable(this);

	Runnable moveRunnable = new DragAutoScrollRunnable(this);

	WindowManager windowManager;
	ImageView dragImage;
	WindowManager.LayoutParams dragParams;
	Bitmap dragBitmap;
	
	public DragGridView(Context context) {
		this(context, null);
	}
	
	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager)context.getSystemService("window");
		// The Activity cast in getStatusBarHeight means this view must be built with an Activity
		// context; any other context throws ClassCastException.
		statusBarHeight = getStatusBarHeight(context);
		// The overridden setters may run inside the super constructor. Because these fields have
		// no initializers, values stored then survive, and auto-fit (-1) is chosen only if no
		// column count was stored.
		if(!columnsSet){
	            this.numColumns = -1;
	    }
	}
	
    /**
     * Uses the top of the visible display frame. When that is 0, it reads the internal
     * status_bar_height dimen by reflection; if the reflection fails, the result is still 0.
     */
    private static int getStatusBarHeight(Context context) {  
        Rect localRect = new Rect();  
        ((Activity) context).getWindow().getDecorView()  
                .getWindowVisibleDisplayFrame(localRect);  
        int statusBarHeight = localRect.top;  
        if(statusBarHeight != 0){
        	return statusBarHeight;
        } else {
        	try {  
	            Class<?> localClass = Class.forName("com.android.internal.R$dimen");  
	            Object localObject = localClass.newInstance();  
	            int resourceId = Integer.parseInt(localClass.getField("status_bar_height")  
	                    .get(localObject).toString());  
	            statusBarHeight = context.getResources()  
	                    .getDimensionPixelSize(resourceId);  
	        } catch (Exception e) {   
	            e.printStackTrace();  
	        }
	        return statusBarHeight;  
        }
    }  

	/**
	 * Animates from the given offset back to 0, so the target seems to slide from its old cell
	 * into its current one.
	 */
	static AnimatorSet createTranslateAnimator( 
	        View target, float startX, float startY) {  
	     
	    ObjectAnimator translationX = ObjectAnimator.ofFloat(target,   
	            "translationX", startX, 0);  
	    ObjectAnimator translationY = ObjectAnimator.ofFloat(target,   
	            "translationY", startY, 0);  
	    AnimatorSet set = new AnimatorSet();  
	    set.playTogether(translationX, translationY);  
	    return set;  
	}  

	/**
	 * Animates every position from `from` up to but not including `to`. Example with 3 columns
	 * going forward from 1 to 4: positions 1 and 3 start one cell to the right, while position 2,
	 * the last in its row, starts two widths left and one row down. Going backward, a first-in-row
	 * position starts at the end of the row above.
	 */
	static void animateReorder(DragGridView view, int from, int to) {
		boolean forward = to > from;
		List<Animator> animators = new LinkedList<>();
		if (forward) {
			for (; from < to; from++) {
				View child = view.getChildAt(from - view.getFirstVisiblePosition());
				System.out.println(from);
				// The last item of a row moves back to the start of the next row
				if ((from + 1) % view.numColumns == 0) {
					animators.add(createTranslateAnimator(child, -child.getWidth() * (view.numColumns - 1), child.getHeight()));
				} else {
					animators.add(createTranslateAnimator(child, child.getWidth(), 0));
				}
			}
		} else {
			for (; from > to; from--) {
				View child = view.getChildAt(from - view.getFirstVisiblePosition());
				// The first item of a row moves up to the end of the previous row
				if ((view.numColumns + from) % view.numColumns == 0) {
					animators.add(createTranslateAnimator(child, child.getWidth() * (view.numColumns - 1), -child.getHeight()));
				} else {
					animators.add(createTranslateAnimator(child, -child.getWidth(), 0));
				}
			}
		}
		// All slides run together for 300 ms, and DragAnimatorListener receives the end of the
		// set.
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(300);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addListener(new DragAnimatorListener(view));
		set.start();
	}

	/**
	 * x and y turn the touch point back into the item's top-left in screen coordinates, so the
	 * grabbed spot stays under the finger; y also subtracts the status bar height.
	 */
	static void createDragImage(DragGridView view, Bitmap bitmap, int x, int y) {
		view.dragParams = new WindowManager.LayoutParams();
		// The window neither takes focus nor touches, so touches keep reaching the grid.
		view.dragParams.format = PixelFormat.TRANSLUCENT;
		view.dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		view.dragParams.x = x - view.touchOffsetX + view.rawOffsetX;
		// Alpha 0.55 lets the grid show through the dragged copy.
		view.dragParams.y = y - view.touchOffsetY + view.rawOffsetY - view.statusBarHeight;
		view.dragParams.alpha = 0.55F;
		view.dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		view.dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		view.dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		view.dragImage = new ImageView(view.getContext());
		view.dragImage.setImageBitmap(bitmap);
		view.windowManager.addView(view.dragImage, view.dragParams);
	}

	/**
	 * Sets the dragging flag that onTouchEvent checks and always returns true.
	 */
	static boolean markDragging(DragGridView view) {
		view.dragging = true;
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				dragPosition = pointToPosition(downX, downY);
				// A down outside any item sets up no drag and posts no long press.
				if (dragPosition == -1) {
					return super.dispatchTouchEvent(ev);
				}
				handler.postDelayed(longPressRunnable, longPressDelay);
				dragView = getChildAt(dragPosition - getFirstVisiblePosition());
				touchOffsetY = downY - dragView.getTop();
				touchOffsetX = downX - dragView.getLeft();
				rawOffsetY = (int)(ev.getRawY() - downY);
				rawOffsetX = (int)(ev.getRawX() - downX);
				topEdge = getHeight() / 5;
				bottomEdge = getHeight() * 4 /5;
				// A copy of the drawing cache is taken before the cache is destroyed, so
				// dragBitmap stays usable.
				dragView.setDrawingCacheEnabled(true);
				dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
				dragView.destroyDrawingCache();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting before longPressDelay cancels the pending drag start and stops
				// auto-scroll.
				handler.removeCallbacks(longPressRunnable);
				handler.removeCallbacks(moveRunnable);
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				// The bounds come from the last pressed item, so small moves inside it keep the
				// long press pending, while leaving the item cancels it.
				boolean isMovedOutOfTouchArea = true;
				if(dragView != null)
				{
					int left = dragView.getLeft();
					int top = dragView.getTop();
					int right = left + dragView.getWidth();
					int bottom = top + dragView.getHeight();
					if(moveX >= left && moveX <= right && moveY >= top && moveY <= bottom)
					{
						isMovedOutOfTouchArea = false;
					}
				}
				if(isMovedOutOfTouchArea)
				{
					handler.removeCallbacks(longPressRunnable);
				}
				break;
		}
		// The event always continues to the normal GridView handling, so taps and scrolling still
		// work when no drag starts.
		return super.dispatchTouchEvent(ev);
	}
		
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: availableWidth 700, columnWidth 200 and spacing 60 give 3 columns first, but
        // 3*200+2*60=720>700, so it drops to 2. After this, numColumns is no longer -1, so later
        // measures keep the result.
        if (this.numColumns == -1) {
            if (this.columnWidth > 0) {
                int gridPadding = getPaddingLeft() + getPaddingRight();
                int availableWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec) - gridPadding, 0);
                int columns = availableWidth / this.columnWidth;
                if(columns > 0)
                {
                	while (columns != 1 && (columns * this.columnWidth + (columns - 1) * this.horizontalSpacing) > availableWidth) {
                		--columns;
                	}
                } else {
                	columns = 1;
                }
                numColumns = columns;
            }else{
                //set the column number of the GridView to 2
                numColumns = 2;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drag handling applies only while dragging with a live drag window; otherwise the grid's
		// own touch handling runs.
		if (dragging && dragImage != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) event.getX();
				moveY = (int) event.getY();
				// The dragged image should follow the touch event
				dragParams.x = moveX - touchOffsetX + rawOffsetX;
				dragParams.y = moveY - touchOffsetY + rawOffsetY - statusBarHeight;
				windowManager.updateViewLayout(dragImage, dragParams);
				int position = pointToPosition(moveX, moveY);
				// Gaps and points outside the grid give INVALID_POSITION and are ignored. The
				// listener receives the observer and the new position so it can act just before
				// the reordered grid draws.
				if(position != dragPosition){
					if (position != GridView.INVALID_POSITION && dragEnabled) {
						dragAdapter.onItemMoved(dragPosition, position);
						dragAdapter.onItemSelected(position);
						
						ViewTreeObserver observer = getViewTreeObserver();
						observer.addOnPreDrawListener(new DragPreDrawListener(this, observer, position));
					}
				}
				// Removing before posting keeps at most one auto-scroll runnable queued.
				handler.removeCallbacks(moveRunnable);
				handler.post(moveRunnable);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The item at dragPosition is made visible again, and onItemSelected(-1) clears
				// the adapter's selection.
				View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
				if (dragView != null) {
					dragView.setVisibility(VISIBLE);
				}
				dragAdapter.onItemSelected(-1);
				// set the view back when drag was cancelled/ended
				if (dragImage != null) {
					windowManager.removeView(dragImage);
					dragImage = null;
				}
				dragging = false;
				break;
			}
			// Disallow the touch request for parent scroll on touch of child view
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement DragListener throws IllegalStateException;
		// onTouchEvent relies on dragAdapter being set.
		if (!(adapter instanceof DragListener)) {
			throw new IllegalStateException("the adapter must be implements DragGridAdapter");
		} else {
			this.dragAdapter = (DragListener) adapter;
		}
	}

	@Override
	public void setColumnWidth(int columnWidth) {
		super.setColumnWidth(columnWidth);
		// Mirrored for onMeasure, which cannot otherwise see the value.
		this.columnWidth = columnWidth;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.horizontalSpacing = horizontalSpacing;
	}
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// Marks the count as explicit, so the constructor does not reset it to auto-fit.
		this.columnsSet = true;
		this.numColumns = numColumns;
	}
}
