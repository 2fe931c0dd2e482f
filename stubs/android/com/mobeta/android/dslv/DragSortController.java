// Stand-in for the DragSortListView library (com.mobeta.android.dslv), which no package registry serves:
// only the members this app calls. Starts a drag when a row is touched on its drag handle and makes
// the float view from the adapter's row.
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView mListView;
    private final int mDragHandleId;

    /** Drag-init and remove modes are taken as given: this stand-in drags on touch and never removes. */
    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        mListView = listView;
        mDragHandleId = dragHandleId;
    }

    /** This stand-in never removes rows. */
    public void setRemoveEnabled(boolean enabled) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        int position = startDragPosition(ev);
        if (position == -1) return false;
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        return startDrag(position, (int) ev.getX() - row.getLeft(), (int) ev.getY() - row.getTop());
    }

    public boolean startDrag(int position, int deltaX, int deltaY) {
        return mListView.startDrag(position, deltaY);
    }

    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    public int dragHandleHitPosition(MotionEvent ev) {
        int position = mListView.pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == DragSortListView.INVALID_POSITION) return -1;
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        View handle = row.findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) return -1;
        int[] list = new int[2], at = new int[2];
        mListView.getLocationInWindow(list);
        handle.getLocationInWindow(at);
        float x = ev.getX() + list[0] - at[0], y = ev.getY() + list[1] - at[1];
        return x >= 0 && y >= 0 && x < handle.getWidth() && y < handle.getHeight() ? position : -1;
    }

    @Override
    public View onCreateFloatView(int position) {
        return mListView.getAdapter().getView(position, null, mListView);
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
