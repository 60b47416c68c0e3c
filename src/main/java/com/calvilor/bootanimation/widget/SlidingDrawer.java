package com.calvilor.bootanimation.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The progress drawer that hangs from the top of the screen: its content lies above its handle,
 * and folding it slides the content up out of view so only the handle stays. The two children are
 * named by android:content and android:handle in the layout. A tap on the handle folds or unfolds
 * it; the slide runs in steps through DrawerMessageHandler (message 1000).
 */
public class SlidingDrawer extends ViewGroup {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    static final int MSG_ANIMATE = 1000;

    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /** Slide speed in dp per second. */
    private static final float VELOCITY = 1000.0f;

    private final int handleId;
    private final int contentId;
    private View handle;
    private View content;

    private final DrawerMessageHandler handler = new DrawerMessageHandler(this, (byte) 0);
    private DrawerOpenListener openListener;
    private DrawerCloseListener closeListener;

    /** Set while the work the drawer reports runs; handle taps are then ignored. */
    boolean locked = false;
    /** True when the content is shown, false when only the handle is. */
    boolean expanded = true;

    private boolean sliding = false;
    private float velocity;
    private float position;
    private long lastStepTime;

    public SlidingDrawer(Context context) {
        this(context, null);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handleId = attrs == null ? View.NO_ID
                : attrs.getAttributeResourceValue(ANDROID_NS, "handle", View.NO_ID);
        contentId = attrs == null ? View.NO_ID
                : attrs.getAttributeResourceValue(ANDROID_NS, "content", View.NO_ID);
        if (handleId == View.NO_ID || contentId == View.NO_ID) {
            throw new IllegalArgumentException(
                    "SlidingDrawer needs android:handle and android:content");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        content = findViewById(contentId);
        if (handle == null || content == null) {
            throw new IllegalArgumentException(
                    "The handle and the content must be children of the SlidingDrawer");
        }
        handle.setOnClickListener(new DrawerHandleClickListener(this, (byte) 0));
    }

    public final void setOnDrawerOpenListener(DrawerOpenListener listener) {
        openListener = listener;
    }

    public final void setOnDrawerCloseListener(DrawerCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Shows the drawer unfolded, without a slide, and ready for taps on its handle.
     */
    public final void initialize() {
        setVisibility(View.VISIBLE);
        locked = false;
        stopSlide();
        setExpanded(true);
    }

    /** Unfolds the drawer with a slide. */
    public final void expand() {
        animateOpen();
    }

    /** Folds the drawer up to its handle with a slide. */
    public final void collapse() {
        animateClose();
    }

    /**
     * Marks the drawer busy while the work it reports runs: a folded drawer slides open, and taps
     * on the handle are ignored until stopAnimating().
     */
    public final void startAnimating() {
        locked = true;
        if (!expanded && !sliding) {
            animateOpen();
        }
    }

    /** Ends the busy state of startAnimating(): a running slide settles and the handle works. */
    public final void stopAnimating() {
        if (sliding) {
            stopSlide();
            setExpanded(velocity > 0);
        }
        locked = false;
    }

    /** Sets the top margin of the drawer in its parent, in pixels. */
    public final void setMarginTop(int marginTop) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = marginTop;
            setLayoutParams(params);
        }
    }

    /** Starts sliding the content down into view. */
    final void animateOpen() {
        startSlide(VELOCITY * getResources().getDisplayMetrics().density);
    }

    /** Starts sliding the content up out of view. */
    final void animateClose() {
        startSlide(-VELOCITY * getResources().getDisplayMetrics().density);
    }

    private void startSlide(float slideVelocity) {
        handler.removeMessages(MSG_ANIMATE);
        int contentHeight = content.getMeasuredHeight();
        if (contentHeight == 0) {
            // Not laid out yet: there is nothing to slide, so the end state is set at once.
            sliding = false;
            setExpanded(slideVelocity > 0);
            return;
        }
        if (!sliding) {
            position = expanded ? 0 : -contentHeight;
        }
        sliding = true;
        velocity = slideVelocity;
        lastStepTime = SystemClock.uptimeMillis();
        handler.sendMessageAtTime(handler.obtainMessage(MSG_ANIMATE),
                lastStepTime + ANIMATION_FRAME_DURATION);
    }

    /** One step of the slide; DrawerMessageHandler runs it for each message 1000. */
    final void doAnimation() {
        if (!sliding) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        position += velocity * (now - lastStepTime) / 1000.0f;
        lastStepTime = now;
        int closedPosition = -content.getMeasuredHeight();
        if (position >= 0) {
            stopSlide();
            setExpanded(true);
        } else if (position <= closedPosition) {
            stopSlide();
            setExpanded(false);
        } else {
            layoutChildren((int) position);
            handler.sendMessageAtTime(handler.obtainMessage(MSG_ANIMATE),
                    now + ANIMATION_FRAME_DURATION);
        }
    }

    private void stopSlide() {
        sliding = false;
        handler.removeMessages(MSG_ANIMATE);
    }

    private void setExpanded(boolean open) {
        expanded = open;
        requestLayout();
        invalidate();
        if (open) {
            if (openListener != null) {
                openListener.onOpen();
            }
        } else if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        measureChild(content, widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
        int height = handle.getMeasuredHeight() + content.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentTop;
        if (sliding) {
            contentTop = (int) position;
        } else {
            contentTop = expanded ? 0 : -content.getMeasuredHeight();
        }
        layoutChildren(contentTop);
    }

    /** Places the content at contentTop (0 shown, minus its height hidden) and the handle below. */
    private void layoutChildren(int contentTop) {
        int contentBottom = contentTop + content.getMeasuredHeight();
        content.layout(0, contentTop, content.getMeasuredWidth(), contentBottom);
        handle.layout(0, contentBottom, handle.getMeasuredWidth(),
                contentBottom + handle.getMeasuredHeight());
        invalidate();
    }
}
