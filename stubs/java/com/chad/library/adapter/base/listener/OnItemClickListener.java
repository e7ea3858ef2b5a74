/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served by any registry):
 * the item-touch listener that a screen adds to its RecyclerView; a tap on a data row calls
 * onSimpleItemClick with the row's data position (header rows counted out).
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;
    private boolean tapped;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    tapped = true;
                    return true;
                }
            });
        }
        tapped = false;
        gestureDetector.onTouchEvent(e);
        if (!tapped || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return false;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null || hitsClickableChild(child, e.getX() - child.getLeft(), e.getY() - child.getTop())) {
            return false;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int position = rv.getChildAdapterPosition(child) - adapter.getHeaderLayoutCount();
        if (position < 0 || position >= adapter.getData().size()) {
            return false;
        }
        onSimpleItemClick(adapter, child, position);
        // the tap is taken here, so the row's own click does not fire as well
        return true;
    }

    /** A tap on a clickable view inside the row (a button) is left to that view. */
    private static boolean hitsClickableChild(View row, float x, float y) {
        if (!(row instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) row;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View v = group.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && x >= v.getLeft() && x < v.getRight()
                    && y >= v.getTop() && y < v.getBottom()) {
                if (v.isClickable() || hitsClickableChild(v, x - v.getLeft(), y - v.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
