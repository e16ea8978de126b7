/*
 * Turns raw touch events on one view into four-way swipe notifications. ACTION_DOWN records the
 * start, and the first moves past a small slop fix the gesture to one axis or drop it when the
 * motion is too diagonal. ACTION_UP compares the end point with the start along the fixed axis and
 * reports a direction only past a larger distance threshold. State is cleared after every release
 * or cancel, so each gesture starts fresh from a new ACTION_DOWN.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.sydalio.daijia.alliance.util.CommonUtil;

class SwipeTouchListener implements View.OnTouchListener {
    // 开始判断滑动方向的最小移动距离
    private static final float touchSlop = CommonUtil.dpToPx(10);
    // 滑动距离阈值
    private static final float swipeDistance = CommonUtil.dpToPx(100f);

    static final int SWIPE_LEFT = 0;
    static final int SWIPE_UP = 1;
    static final int SWIPE_RIGHT = 2;
    static final int SWIPE_DOWN = 3;

    /**
     * Becomes true once an axis is fixed; after that, further moves no longer re-check the
     * direction.
     */
    private boolean swiping = false;
    private boolean horizontal;

    private PointF downPoint;
    private PointF upPoint;
    private PointF movePoint;
    private OnSwipeListener listener;

    interface OnSwipeListener {
        void onSwipe(int direction);
    }

    SwipeTouchListener(View view) {
        view.setOnTouchListener(this);
    }

    private void cancel() {
        reset();
    }

    private void onMove(float x, float y) {
        // Moves with no recorded down point are ignored; this covers moves after a reset that
        // dropped an unclear gesture, until the next ACTION_DOWN.
        if (downPoint != null) {
            if (!swiping) {
                detectDirection();
            }
        }
    }

    private void dispatchSwipe(int direction) {
        if (listener != null) {
            listener.onSwipe(direction);
        }
    }

    private void onRelease() {
        if (downPoint != null && upPoint != null) {
            checkSwipe();
            reset();
        } else {
            reset();
        }
    }

    private void detectDirection() {
        float dx = Math.abs(movePoint.x - downPoint.x);
        float dy = Math.abs(movePoint.y - downPoint.y);
        // 横纵位移相差足够大时才认定方向，否则放弃本次滑动
        boolean clearDirection = Math.abs(dx - dy) / Math.max(dx, dy) > 0.6;

        // The decision waits until either axis passes touchSlop; a drop calls reset, which clears
        // downPoint, so the rest of the gesture is ignored.
        if (dx > touchSlop || dy > touchSlop) {
            if (!clearDirection) {
                reset();
            } else {
                this.horizontal = dx > dy;
                swiping = true;
            }
        }
    }

    private void checkSwipe() {
        // Only movement along the fixed axis counts, and it must exceed swipeDistance; screen y
        // grows downward, so a positive y change is SWIPE_DOWN.
        if (swiping && downPoint != null && upPoint != null) {
            if (horizontal) {
                if (upPoint.x - downPoint.x > swipeDistance) {
                    dispatchSwipe(SWIPE_RIGHT);
                } else if (upPoint.x - downPoint.x < -swipeDistance) {
                    dispatchSwipe(SWIPE_LEFT);
                }
            } else {
                if (upPoint.y - downPoint.y > swipeDistance) {
                    dispatchSwipe(SWIPE_DOWN);
                } else if (upPoint.y - downPoint.y < -swipeDistance) {
                    dispatchSwipe(SWIPE_UP);
                }
            }
        }
    }

    private void reset() {
        downPoint = null;
        upPoint = null;
        movePoint = null;
        swiping = false;
    }

    public void setListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (downPoint != null) {
                    upPoint = new PointF(event.getX(), event.getY());
                }
                onRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downPoint != null) {
                    if (movePoint == null) {
                        movePoint = new PointF(event.getX(), event.getY());
                    } else {
                        movePoint.set(event.getX(), event.getY());
                    }
                }
                onMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
        // Every event is consumed, so the view keeps receiving the move and up events that follow
        // a down.
        return true;
    }
}
