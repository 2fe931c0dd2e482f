/*
 * Wraps a WrapperViewList that fills this FrameLayout and forwards adapter, item click, selector,
 * empty view and sticky-header settings straight to it. The three listener interfaces mirror the
 * library's own but report this outer view instead of the inner list, so callers never see the
 * library type. Each listener setter installs a small adapter that swaps in this view and passes
 * the other arguments through unchanged. Anything that is not forwarded is reached through
 * getWrappedList.
 */
package ch.ls.si.utilities.exceptions.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * The app's sticky header list: it holds a WrapperViewList, the stickylistheaders library's list
 * with pull to refresh, and passes on what the app sets. Its listeners are told about this view.
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * Same parameters as the library's header click callback, except that listView is this
     * wrapper.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId, boolean currentlySticky);
    }

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView listView, View header, int itemPosition, long headerId);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int offset);
    }

    /**
     * The only child, created in the constructor and never replaced, so every forwarded call goes
     * to the same list.
     */
    private final WrapperViewList mList;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new WrapperViewList(context);
        addView(mList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Gives direct access to the inner list for calls this class does not forward.
     */
    public WrapperViewList getWrappedList() {
        return mList;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setSelector(int resID) {
        mList.setSelector(resID);
    }

    public void setEmptyView(View emptyView) {
        mList.setEmptyView(emptyView);
    }

    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mList.setDrawingListUnderStickyHeader(drawingListUnderStickyHeader);
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mList.setAreHeadersSticky(areHeadersSticky);
    }

    public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
        // The library class shares this simple name, so its listener type is written fully
        // qualified. The library's view argument l is dropped in favour of this wrapper.
        mList.setOnHeaderClickListener(new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                listener.onHeaderClick(StickyListHeadersListView.this, header, itemPosition, headerId, currentlySticky);
            }
        });
    }

    public void setOnStickyHeaderChangedListener(final OnStickyHeaderChangedListener listener) {
        // Each call registers a new adapter on the inner list that wraps the given listener.
        mList.setOnStickyHeaderChangedListener(new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                listener.onStickyHeaderChanged(StickyListHeadersListView.this, header, itemPosition, headerId);
            }
        });
    }

    public void setOnStickyHeaderOffsetChangedListener(final OnStickyHeaderOffsetChangedListener listener) {
        // The offset passes through unchanged from the library callback.
        mList.setOnStickyHeaderOffsetChangedListener(new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header, int offset) {
                listener.onStickyHeaderOffsetChanged(StickyListHeadersListView.this, header, offset);
            }
        });
    }
}
