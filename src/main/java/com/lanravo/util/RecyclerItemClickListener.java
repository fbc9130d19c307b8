package com.lanravo.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A simple touch listener working in pair with the {@link RecyclerView}'s methods
 * that provides the implementation for the callbacks when a specified item is clicked on the list.
 *
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Extend this class to implement more specific callbacks from the one from the generic
     * {@link OnItemClickListener} interface as needed.
     */
    public static abstract class BaseItemClickListener implements OnItemClickListener {

        public void onTouchDown(View view, int position) {
        }

        public void isSwipeOutside(View view, int position) {
        }
    }

    private final BaseItemClickListener listener;
    private final GestureDetector gestureDetector;

    private Rect viewOccupiedSpace;
    private View currentView;
    private int viewHeight;

    public RecyclerItemClickListener(Context context, BaseItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        adjustOccupiedSpaceIfScrollingInExpandedView(e, childView);

        if (isSingleTapUp(e, childView)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        } else if (isTouchDown(e, childView) && !isTouchInExpandedView(e, childView)) {
            viewOccupiedSpace = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
            if (viewHeight == 0) {
                viewHeight = viewOccupiedSpace.height();
            }
            currentView = childView;
            listener.onTouchDown(childView, rv.getChildAdapterPosition(childView));
        } else if (isSwipeOutside(e)) {
            listener.isSwipeOutside(currentView, rv.getChildAdapterPosition(currentView));
        }

        return false;
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean isSingleTapUp(@NonNull MotionEvent e, View childView) {
        return childView != null && listener != null && e.getAction() == MotionEvent.ACTION_UP && !isOutsideView(e);
    }

    private boolean isTouchDown(@NonNull MotionEvent e, View childView) {
        return childView != null && listener != null && e.getAction() == MotionEvent.ACTION_DOWN && gestureDetector.onTouchEvent(e);
    }

    private boolean isTouchInExpandedView(@NonNull MotionEvent e, View childView) {
        return viewOccupiedSpace != null && e.getY() > childView.getTop() + viewOccupiedSpace.height();
    }

    private boolean isSwipeOutside(@NonNull MotionEvent e) {
        return listener != null && e.getAction() == MotionEvent.ACTION_MOVE && isOutsideView(e);
    }

    private boolean isOutsideView(@NonNull MotionEvent e) {
        return viewOccupiedSpace != null && !viewOccupiedSpace.contains((int) e.getX(), (int) e.getY());
    }

    /**
     * Keeps the occupied space of the current (expanded) item in sync with its position while the list
     * is being drag scrolled, so the touch area follows the view instead of staying at its old position.
     */
    private void adjustOccupiedSpaceIfScrollingInExpandedView(@NonNull MotionEvent e, View childView) {
        if (e.getAction() == MotionEvent.ACTION_MOVE && childView == currentView && viewOccupiedSpace != null && viewHeight != 0) {
            viewOccupiedSpace.top = currentView.getTop();
            viewOccupiedSpace.bottom = currentView.getTop() + viewHeight;
        }
    }
}
