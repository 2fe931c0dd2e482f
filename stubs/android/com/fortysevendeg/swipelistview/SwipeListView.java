// Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no package registry
// serves: only the members this app calls. A row's front view is its last child (drawn on top of
// the back view); swiping it to the left reveals the back view. One row is open at a time.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A row's front view is found here as its last child, whereas the library finds the front and back
 * views by the resource ids set on the list.
 */
public class SwipeListView extends ListView {

    private SwipeListViewListener mListener = new BaseSwipeListViewListener();
    private float mOffsetLeft;
    private float mOpeningX;
    private long mAnimationTime = 250;
    private boolean mOpenOnLongPress = true;
    private int mOpened = INVALID_POSITION;
    private int mTouched = INVALID_POSITION;
    private float mDownX, mDownY;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mOpened) {
                    mListener.onClickBackView(position);
                } else {
                    mListener.onClickFrontView(position);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mOpenOnLongPress || !canSwipe(position)) return false;
                mListener.onStartOpen(position, 0, false);
                animateRow(position, true);
                return true;
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        mListener = listener != null ? listener : new BaseSwipeListViewListener();
    }

    /** This stand-in only reveals the back view (action 0). */
    public void setSwipeActionLeft(int action) {
    }

    /** How much of the front view stays visible when a row is open. */
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    /** How far a row must be swiped to open; half the open distance if not set. */
    public void setOpeningXPosition(float x) {
        mOpeningX = x;
    }

    public void setAnimationTime(long animationTime) {
        mAnimationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        mOpenOnLongPress = openOnLongPress;
    }

    public void closeAnimate(int position) {
        if (position != INVALID_POSITION && position == mOpened) {
            mListener.onStartClose(position, false);
            animateRow(position, false);
        }
    }

    public void closeOpenedItems() {
        closeAnimate(mOpened);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mSwiping) return;
        for (int i = 0; i < getChildCount(); i++) {
            front(getChildAt(i)).setTranslationX(getFirstVisiblePosition() + i == mOpened ? -openDistance() : 0);
        }
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouched = pointToPosition((int) mDownX, (int) mDownY);
                mSwiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                View row = rowAt(mTouched);
                if (row == null) return false;
                float dx = ev.getX() - mDownX;
                if (!mSwiping) {
                    if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            || Math.abs(dx) < Math.abs(ev.getY() - mDownY) || !canSwipe(mTouched)) {
                        return false;
                    }
                    mSwiping = true;
                    if (mTouched == mOpened) {
                        mListener.onStartClose(mTouched, false);
                    } else {
                        mListener.onStartOpen(mTouched, 0, false);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                float x = (mTouched == mOpened ? -openDistance() : 0) + dx;
                x = Math.max(-getWidth(), Math.min(0, x));
                front(row).setTranslationX(x);
                mListener.onMove(mTouched, x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) return false;
                mSwiping = false;
                View swiped = rowAt(mTouched);
                float threshold = mOpeningX > 0 ? mOpeningX : openDistance() / 2;
                animateRow(mTouched, swiped != null && -front(swiped).getTranslationX() >= threshold);
                return true;
        }
        return mSwiping;
    }

    /**
     * Any mode other than 0 lets the row swipe, and only to the left, in this stub; the library
     * also honours the right-only and both-ways modes that onChangeSwipeMode can return.
     */
    private boolean canSwipe(int position) {
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()
                && mListener.onChangeSwipeMode(position) != 0;
    }

    private void animateRow(final int position, final boolean open) {
        if (open && position != mOpened) closeOpenedItems();
        mOpened = open ? position : (mOpened == position ? INVALID_POSITION : mOpened);
        View row = rowAt(position);
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (open) {
                    mListener.onOpened(position, false);
                } else {
                    mListener.onClosed(position, false);
                }
            }
        };
        if (row == null) {
            done.run();
        } else {
            front(row).animate().translationX(open ? -openDistance() : 0).setDuration(mAnimationTime).withEndAction(done);
        }
    }

    private float openDistance() {
        return Math.max(0, getWidth() - mOffsetLeft);
    }

    private View rowAt(int position) {
        return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
    }

    private static View front(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        }
        return row;
    }
}
