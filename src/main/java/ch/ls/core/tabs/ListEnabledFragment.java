/*
 * Backs a fragment showing a paged list of Listable items kept in a ListWrapper and displayed
 * through a filtering ListFragmentAdapter. Each response batch records its page number and page
 * count on the wrapper, appends its items and reruns the adapter's filter. The filter reads the
 * list back through getItems and may update the message text from the result size. Reading an item
 * near the end of the list asks the wrapper for the next page number, and calls
 * startRequestMoreItems while that number does not exceed the page count. Subclasses supply the
 * wrapper, the adapter and the request call.
 */
package ch.ls.core.tabs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.adapters.FilterableAdapter;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.response.ResponseList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ListEnabledFragment extends EventRecieverFragment {
    private static final String TAG = ListEnabledFragment.class.getSimpleName();

    @Nullable
    protected TextView txtMessage;

    /**
     * Shows the nothing_to_show text for a size of zero and clears the text for any other size, so
     * a non-empty list hides the message. Unlike setBackgroundMessage, this sets the text directly
     * on the calling thread.
     */
    protected void setBackgroundMessageForSize(int size) {
        if (txtMessage != null) {
            String msg = "";
            if (size == 0) {
                msg = getString(R.string.nothing_to_show);
            }
            txtMessage.setText(msg);
        }
    }

    protected void processNewBatch(ResponseList<? extends Listable> responseList) {
        ListWrapper wrapper = getWrapper();
        // Forgets every fetched page number so paging restarts for the new result; with no pages
        // recorded, getNextPageNumber returns 1.
        wrapper.clearPages();
        processNextBatch(responseList);
        // here check the list is empty
        if (responseList != null) {
            // For an empty first batch, processNextBatch has already added a single null item;
            // initList is then called on the wrapper and the empty message is posted.
            if (responseList.getItems().size() == 0) {
                Log.w(TAG, "list is empty");
                wrapper.initList();
                setBackgroundMessage(R.string.nothing_to_show);
            }
        }
    }
    /**
     * Records the batch's page number in the wrapper's fetched set and stores its total page
     * count, then appends the items and reruns the filter. For example, after pages 1 and 2 arrive
     * with a page count of 3, getNextPageNumber gives 3 and canRequestMore stays true.
     */
    public void processNextBatch(ResponseList<? extends Listable> item) {
        ListWrapper wrapper = getWrapper();
        wrapper.setPage(item.page);
        wrapper.setPages(item.pages);
        // An empty batch adds one null entry in place of items.
        if (item.getItems().size() == 0) {
            wrapper.addItem(null);
        }
        for (Listable document : item.getItems()) {
            wrapper.addItem(document);
        }

        ListFragmentAdapter adapter = getAdapter();
        // Reruns the adapter's filter so the rows it shows include the newly appended items.
        adapter.getFilter().filter();
    }


    protected void initUI(View view) {
        // Must run before any message is set, since setBackgroundMessage and
        // setBackgroundMessageForSize do nothing while txtMessage is null.
        txtMessage = (TextView) view.findViewById(R.id.tvMessage);
    }

    protected void setBackgroundMessage(final int txt) {
        setBackgroundMessage(getString(txt));
    }
    /**
     * Posts the text change to the UI thread, so it can be called from any thread. The text is
     * dropped when the fragment has no activity or no message view.
     */
    protected void setBackgroundMessage(final String txt) {
        Activity activity = getActivity();
        if (txtMessage != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    txtMessage.setText(txt);
                }
            });
        }
    }

    protected abstract ListFragmentAdapter getAdapter();
    /**
     * Called with the page number to fetch when the adapter reads a row near the end of the list.
     */
    protected abstract void startRequestMoreItems(int pageNumber);
    protected abstract ListWrapper getWrapper();

    /**
     * Inner, non-static adapter, so it reaches the enclosing fragment's activity, wrapper and
     * startRequestMoreItems.
     */
    public abstract class ListFragmentAdapter extends FilterableAdapter {

        private BaseListFilter mTabListFilter;

        @Override
        protected Context getContext() {
            return getActivity();
        }

        /**
         * Creates the filter on first use and then returns the same instance, so flags set on it,
         * such as shouldRefreshMessage, persist between calls.
         */
        @Override
        public ListItemFilter getFilter() {
            if (mTabListFilter == null) {
                mTabListFilter = new BaseListFilter();
            }
            return mTabListFilter;
        }

        /**
         * Reading a row may start a page request as a side effect before the item is returned from
         * the base adapter.
         */
        @Override
        public Listable getItem(int position) {
            ListWrapper w = getWrapper();
            if (isNearTheEdge(position)) {
                if( w.canRequestMore()) {
                    int nextPageNumber = getWrapper().getNextPageNumber();
                    startRequestMoreItems(nextPageNumber);
                }
            }
            return (Listable) super.getItem(position);
        }

        /**
         * True for the last four positions. With 20 items the limit is 15, so positions 16 to 19
         * qualify. With fewer than five items every position qualifies.
         */
        private boolean isNearTheEdge(int position) {
            int size = getCount();
            // If we're close to the end of the list, request new batch
            if (position > (size - 5)) {
                return true;
            }
            return false;
        }

        private final class BaseListFilter extends ListItemFilter {

            @Override
            protected List<? extends Searchable> getListItems() {
                return getItems();
            }

            @Override
            protected void onResultsPublished(boolean shouldRefreshMessage, @NonNull List<Searchable> results) {
                if (shouldRefreshMessage) {
                    setBackgroundMessageForSize(results.size());
                }
            }
        }
    }


    /**
     * Implements Serializable and, besides the list kept by its subclasses, tracks the set of page
     * numbers already received and the total page count from the last batch.
     */
    public static abstract class ListWrapper implements Serializable {
        private Set<Integer> fetchedCount;
        private int pages;

        public void clearPages() {
            fetchedCount = null;
        }
        /**
         * Returns one more than the highest fetched page, or 1 when none are recorded. Gaps are
         * ignored: fetched {1, 2, 5} gives 6, not 3.
         */
        public int getNextPageNumber() {
            int current = 1;
            if (fetchedCount == null) {
                fetchedCount = new HashSet<>();
            }
            for (int j : fetchedCount) {
                int i = j + 1;
                if (i > current) {
                    current = i;
                }
            }
            return current;
        }

        public void setPage(int page) {
            Set<Integer> fc = getFetchedCount();
            fc.add(page);
        }

        public void setPages(int pages) {
            this.pages = pages;
        }
        public Set<Integer> getFetchedCount() {
            if (fetchedCount == null) {
                fetchedCount = new HashSet<>();
            }
            return fetchedCount;
        }
        public abstract boolean shouldRequestMoreItems();
        /**
         * With a page count of 3 and fetched {1, 2, 3}, the next number 4 exceeds 3 and this
         * returns false. Before any page is recorded the next number is 1, so this needs a page
         * count of at least 1.
         */
        public boolean canRequestMore() {
            return getNextPageNumber() <= pages;
        }
        public abstract ArrayList<? extends Listable> getList();
        public abstract void addItem(Listable item);
        public abstract void initList();
    }
    /**
     * Serves as the data source that BaseListFilter filters; returns whatever list the wrapper's
     * subclass holds.
     */
    public List<? extends Listable> getItems() {
        ListWrapper w = getWrapper();
        return w.getList();
    }
}
