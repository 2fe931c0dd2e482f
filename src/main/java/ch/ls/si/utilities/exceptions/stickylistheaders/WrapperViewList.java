package ch.ls.si.utilities.exceptions.stickylistheaders;

import android.content.Context;

import ch.ls.si.utilities.exceptions.stickylistheaders.pulltorefresh.StickyPullToRefreshListView;

/**
 * The pull-to-refresh sticky list that a StickyListHeadersListView holds.
 */
public class WrapperViewList extends StickyPullToRefreshListView {

    public WrapperViewList(Context context) {
        super(context);
    }
}
