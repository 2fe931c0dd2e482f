/*
 * Holds the paged list of cost drafts and tracks which page was loaded last and how many pages
 * exist. The fragment fills it with setResponse after a fresh load and addResponse for each
 * further page, and binding a row near the end asks the callback for more. Page counters and items
 * survive recreation through onSaveInstanceState and restoreInstanceState.
 */
package ch.ls.si.module.costdraft.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ch.ls.si.module.costdraft.model.CostDraft;
import ch.ls.si.module.costdraft.model.CostDraftsResponse;

import java.util.ArrayList;

class DraftListAdapter extends RecyclerView.Adapter {
    private static final int ITEM = 0;

    private interface Keys {
        String PAGE = "page";
        String PAGES = "pages";
        String ITEMS = "items";
    }

    @Nullable
    private ArrayList<CostDraft> items;
    private DraftListCallback mCallback;
    /**
     * Last page merged in, or 0 after reset, so getNextPage then yields 1; pages is the total the
     * server last reported.
     */
    private int page;
    private int pages;

    int getNextPage() {
        return page + 1;
    }

    public void reset() {
        page = 0;
        pages = 0;
        items = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(Keys.PAGE, page);
        outState.putInt(Keys.PAGES, pages);
        outState.putParcelableArrayList(Keys.ITEMS, items);
    }

    void restoreInstanceState(Bundle savedInstanceState) {
        page = savedInstanceState.getInt(Keys.PAGE);
        pages = savedInstanceState.getInt(Keys.PAGES);
        items = savedInstanceState.getParcelableArrayList(Keys.ITEMS);
    }

    DraftListAdapter(DraftListCallback callback) {
        mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DraftListItem.create(parent, mCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isNearTheEdge(position)) {
            mCallback.onNearTheEdge(position);
        }

        if (holder instanceof DraftListItem && items != null && position < items.size()) {
            ((DraftListItem) holder).onBindViewHolder(items.get(position));
        }
    }

    private boolean isNearTheEdge(int position) {
        // With 25 items, 25 - 10 = 15, so binding positions 16 to 24 triggers a load; once page
        // equals pages no further load is asked for.
        return page != pages && items != null && items.size() - 10 < position;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    void addResponse(CostDraftsResponse response) {
        final int newPage = response.getPage();
        // Only accept the page that directly follows the current one
        if (page + 1 == newPage) {
            // Example: with page 2 loaded, a page-3 response is appended and page becomes 3; a
            // second page-3 response then fails the check and is ignored.
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(response.getItems());
            pages = response.getPages();
            page = newPage;
        }
    }

    public void setResponse(CostDraftsResponse response) {
        // Replaces the list with the response's own list; used for a fresh load starting at page
        // 1.
        items = response.getItems();
        pages = response.getPages();
        page = response.getPage();
    }
}
