// Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no package registry
// serves: only the members this app calls. Does nothing for every event.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }
}
