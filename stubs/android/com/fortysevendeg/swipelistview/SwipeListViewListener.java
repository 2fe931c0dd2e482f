// Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no package registry
// serves: only the members this app calls.
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    /** Returns 0 to keep the row from swiping, -1 for the list's own setting. */
    int onChangeSwipeMode(int position);

    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);
}
