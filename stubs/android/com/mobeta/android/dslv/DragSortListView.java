// Stand-in for the DragSortListView library (com.mobeta.android.dslv), which no package registry serves:
// only the members this app calls. A drag (started by a DragSortController) draws the float view
// under the finger and, on release, reports the row it was dropped on to the DropListener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private View mFloatView;
    private int mFrom;
    private int mDeltaY;
    private int mFloatY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    boolean startDrag(int position, int deltaY) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (mFloatViewManager == null || row == null || mFloatView != null) return false;
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        if (mFloatView == null) return false;
        if (mFloatView.getLayoutParams() == null) {
            mFloatView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, row.getHeight()));
        }
        mFrom = position;
        mDeltaY = deltaY;
        mFloatY = row.getTop();
        layoutFloatView();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFloatView == null) return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // In this stub the other rows do not shift to open a gap, and the list does not scroll
        // near its edges while dragging, as they do in the library.
        if (action == MotionEvent.ACTION_MOVE) {
            Point floatPoint = new Point(0, (int) ev.getY() - mDeltaY);
            mFloatViewManager.onDragFloatView(mFloatView, floatPoint, new Point((int) ev.getX(), (int) ev.getY()));
            mFloatY = floatPoint.y;
            layoutFloatView();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int center = mFloatY + mFloatView.getHeight() / 2;
            int to = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getTop() <= center) to = getFirstVisiblePosition() + i;
            }
            mFloatViewManager.onDestroyFloatView(mFloatView);
            mFloatView = null;
            invalidate();
            // This stub passes list positions with header rows counted, while the library
            // subtracts the header count before calling drop.
            if (action == MotionEvent.ACTION_UP && mDropListener != null) mDropListener.drop(mFrom, to);
        }
        return true;
    }

    private void layoutFloatView() {
        int height = mFloatView.getLayoutParams().height;
        mFloatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mFloatView.layout(0, 0, mFloatView.getMeasuredWidth(), mFloatView.getMeasuredHeight());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(0, mFloatY);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
