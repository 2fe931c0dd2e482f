// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no package
// registry serves: only the members this app calls. Holds a list whose first row (a header, so item
// positions start at 1) shows a spinner while refreshing; pulling the list down at its top refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends ListView> extends FrameLayout {

    public interface OnRefreshListener<V extends ListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final ProgressBar mIndicator;
    private OnRefreshListener<T> mListener;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context);
        mIndicator = new ProgressBar(context);
        mIndicator.setVisibility(GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRefreshableView.addHeaderView(header, null, false);
        addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setRefreshing() {
        mIndicator.setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        mIndicator.setVisibility(GONE);
    }

    /** Sees every move: a list row that takes the gesture asks its parents not to intercept it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mListener != null
                && mIndicator.getVisibility() != VISIBLE && isAtTop()
                && ev.getY() - mDownY > 64 * getResources().getDisplayMetrics().density) {
            setRefreshing();
            mListener.onRefresh(this);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        View first = mRefreshableView.getChildAt(0);
        return first == null || (mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= mRefreshableView.getPaddingTop());
    }
}
