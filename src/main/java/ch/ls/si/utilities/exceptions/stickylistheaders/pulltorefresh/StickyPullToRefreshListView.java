package ch.ls.si.utilities.exceptions.stickylistheaders.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The stickylistheaders library's list with pull to refresh. Its first row (a list header, so item
 * positions start at 1) shows a spinner while refreshing; pulling the list down at its top starts
 * a refresh.
 */
public class StickyPullToRefreshListView extends StickyListHeadersListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar mIndicator;
    private OnRefreshListener mListener;
    private float mDownY;

    public StickyPullToRefreshListView(Context context) {
        super(context);
        mIndicator = new ProgressBar(context);
        mIndicator.setVisibility(GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        mIndicator.setVisibility(GONE);
    }

    /** The library's list hands every touch to its rows here, so none reaches onInterceptTouchEvent. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mListener != null
                && mIndicator.getVisibility() != VISIBLE && isAtTop()
                && ev.getY() - mDownY > 64 * getResources().getDisplayMetrics().density) {
            mIndicator.setVisibility(VISIBLE);
            mListener.onRefresh();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        ListView list = getWrappedList();
        View first = list.getChildAt(0);
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }
}
