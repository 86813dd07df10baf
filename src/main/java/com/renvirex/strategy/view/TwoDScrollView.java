package com.renvirex.strategy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Scrolls its single child both horizontally and vertically. The child is measured at its own
 * size, so it may be larger than this view; dragging with one finger moves it, and every scroll
 * position is kept inside the child's bounds.
 */
public class TwoDScrollView extends FrameLayout {

    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TwoDScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        child.measure(childMeasureSpec(params.width), childMeasureSpec(params.height));
    }

    /**
     * A fixed size (e.g. the map's 1400dp) is kept even when larger than this view; match_parent
     * and wrap_content let the child take what its content needs.
     */
    private static int childMeasureSpec(int dimension) {
        return dimension >= 0
                ? MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout.onMeasure measures through here.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    /**
     * Moves to (x, y) kept inside the child: with a 1024x1024 child in a 480x800 view, (512, 512)
     * ends at (512, 224). A plain scrollTo before the first layout is clamped by onLayout.
     */
    private void scrollInsideChild(int x, int y) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            x = clamp(x, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
            y = clamp(y, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
        }
        scrollTo(x, y);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are known only now, so a position set earlier is kept inside the child here.
        scrollInsideChild(getScrollX(), getScrollY());
    }

    /**
     * Taps reach the child's buttons; a move beyond the touch slop starts a drag instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - event.getX());
                int dy = (int) (lastY - event.getY());
                // Only the whole pixels moved are used up; the rest counts toward the next move.
                lastX -= dx;
                lastY -= dy;
                scrollInsideChild(getScrollX() + dx, getScrollY() + dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
