/*
 * Stand-in for swipe-reveal-layout's SwipeRevealLayout (not served by any registry here): a
 * FrameLayout whose last child is the main view and whose first child is revealed behind it when
 * the main view is dragged to the left. The offset runs from 0 (closed) to 1 (the first child fully
 * shown); the swipe listener hears every change of it (onSlide), and onOpened/onClosed at the ends.
 * A drag released past half way opens the layout, otherwise it closes. There is no animation.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    /**
     * Tells ViewBinderHelper when the layout ends up open or closed.
     */
    interface StateChangeListener {
        void onStateChanged(SwipeRevealLayout view, boolean opened);
    }

    private SwipeListener mSwipeListener;
    private StateChangeListener mStateChangeListener;
    private float mOffset;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownOffset;
    private boolean mDragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    void setStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void close(boolean animation) {
        slideTo(0f, true);
    }

    public boolean isOpened() {
        return mOffset >= 1f;
    }

    public boolean isClosed() {
        return mOffset <= 0f;
    }

    /**
     * Puts the layout open or closed without telling the listeners, as when a recycled row is
     * bound again.
     */
    void restoreState(boolean opened) {
        slideTo(opened ? 1f : 0f, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    slideTo(mDownOffset - dx / getRevealWidth(), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    slideTo(mOffset >= 0.5f ? 1f : 0f, true);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        mDownX = event.getX();
        mDownOffset = mOffset;
        mDragging = false;
    }

    private float getRevealWidth() {
        View secondary = getChildCount() > 1 ? getChildAt(0) : null;
        int width = secondary != null && secondary.getWidth() > 0 ? secondary.getWidth() : getWidth();
        return Math.max(width, 1);
    }

    private void slideTo(float offset, boolean notify) {
        offset = Math.max(0f, Math.min(1f, offset));
        if (offset == mOffset) {
            return;
        }
        boolean wasOpened = isOpened();
        boolean wasClosed = isClosed();
        mOffset = offset;
        if (getChildCount() > 0) {
            getChildAt(getChildCount() - 1).setTranslationX(-offset * getRevealWidth());
        }
        if (!notify) {
            return;
        }
        if (mSwipeListener != null) {
            mSwipeListener.onSlide(this, offset);
        }
        if (isOpened() && !wasOpened) {
            if (mSwipeListener != null) {
                mSwipeListener.onOpened(this);
            }
            if (mStateChangeListener != null) {
                mStateChangeListener.onStateChanged(this, true);
            }
        } else if (isClosed() && !wasClosed) {
            if (mSwipeListener != null) {
                mSwipeListener.onClosed(this);
            }
            if (mStateChangeListener != null) {
                mStateChangeListener.onStateChanged(this, false);
            }
        }
    }
}
