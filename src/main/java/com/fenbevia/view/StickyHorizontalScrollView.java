package com.fenbevia.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A horizontal scroll view that scrolls itself back and forth while it is not touched
 * and can snap to sticky positions.
 */
public class StickyHorizontalScrollView extends HorizontalScrollView {

    /**
     * <p>End of scroll listener.</p>
     */
    public static interface OnEndScrollListener {
        /**
         * <p>This method is invoked when the view has finished scrolling.</p>
         */
        void onEndScroll();
    }

    /**
     * <p>X positions the view can snap to.</p>
     */
    protected ArrayList<Integer> stickyPositions = new ArrayList<>();

    /**
     * <p>Listener for the end of scrolling.</p>
     */
    private OnEndScrollListener mOnEndScrollListener;

    public StickyHorizontalScrollView(Context context) {
        super(context);
    }

    int width;
    private Handler handler;
    private Runnable runnable;
    private boolean flinged = true;
    private boolean scrollingBack = false;

    /**
     * Only this constructor starts the auto-scroll loop and reads the display width.
     */
    public StickyHorizontalScrollView(Context ctx, AttributeSet as) {
        super(ctx, as);

        handler = new Handler();
        postDelayedScrollNext();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // Full display width in pixels, not this view's width; the right-edge check relies on it.
        width = displaymetrics.widthPixels;
    }

    // Every 80 ms scrolls by 2 px while not touched, reversing direction at the edges.
    private void postDelayedScrollNext() {
        // Reposts itself on every run, so the loop continues until the view is detached from its
        // window; attaching it again restarts the loop.
        runnable = new Runnable() {
            public void run() {
                // False from touch down until release or cancel, which pauses auto-scroll while a
                // finger is on the view.
                if (flinged) {
                    int newPosition = getScrollX();
                    // Reverses once the display width plus scrollX reaches the child width, and
                    // turns forward again at 0. Needs at least one child.
                    if ((width + newPosition) >= getChildAt(0).getWidth()) {
                        scrollingBack = true;
                    } else if (newPosition == 0) {
                        scrollingBack = false;
                    }
                    if (scrollingBack) {
                        scrollBy(-2, 0);
                        scrollingBack = true;
                    } else {
                        scrollBy(2, 0);
                        scrollingBack = false;
                    }
                }
                postDelayedScrollNext();
            }
        };
        handler.postDelayed(runnable, 80);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            postDelayedScrollNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public OnEndScrollListener getOnEndScrollListener() {
        return mOnEndScrollListener;
    }

    public void setOnEndScrollListener(OnEndScrollListener mOnEndScrollListener) {
        this.mOnEndScrollListener = mOnEndScrollListener;
    }

    /**
     * Left empty so releasing a drag causes no fling.
     */
    @Override
    public void fling(int velocity) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            flinged = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            flinged = false;
        }
        return res;
    }

    /**
     * Scrolls to the nearest sticky position; a tie keeps the smaller one because the list is
     * sorted. With no positions it scrolls to 0.
     */
    public void sanitizeScrollPosition() {
        Integer minDistance = null;
        Integer minStickyPosition = 0;
        for (int sticky : stickyPositions) {
            Integer distance = Math.abs(getScrollX() - sticky);
            if (minDistance == null || minDistance > distance) {
                minDistance = distance;
                minStickyPosition = sticky;
            }
        }
        this.smoothScrollTo(minStickyPosition, getScrollY());
    }


    /**
     * Adds a sticky position that we can snap to.
     *
     * @param x X coordinate of position to snap to
     */
    public void addStickyPosition(int x) {
        stickyPositions.add(x);
        // Kept in ascending order after every add; duplicates are kept.
        Collections.sort(stickyPositions);
    }

    /**
     * Removes all sticky positions.
     */
    public void clearStickyPositions() {
        stickyPositions.clear();
    }

}
