/*
 * Backs a paged list of costs. setResponse replaces the whole list with one page, while
 * addResponse appends a page only if it directly follows the last accepted page. When a row within
 * the last ten loaded items is bound and pages remain, the adapter asks the callback to load more.
 * Loading is therefore driven by scrolling rather than started here. Page counters and items are
 * saved to and restored from a bundle.
 */
package ch.ls.si.module.cost.regular.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.module.cost.regular.model.CostsResponse;

import java.util.ArrayList;

class CostListAdapter extends RecyclerView.Adapter {

    private interface Keys {
        String PAGE = "page";
        String PAGES = "pages";
        String ITEMS = "items";
    }

    private static final int ITEM = 0;
    private CostsListCallback mCallback;

    /**
     * The last page accepted, 0 after reset, so getNextPage then returns 1.
     */
    private int page;
    /**
     * Total page count from the last response; near-edge calls stop once page equals it.
     */
    private int pages;

    @Nullable
    private ArrayList<Cost> items;

    int getNextPage() {
        return this.page + 1;
    }

    public void reset() {
        this.page = 0;
        this.pages = 0;
        // With items null the list shows zero rows until a response arrives.
        this.items = null;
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

    CostListAdapter(CostsListCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM:
            default:
                holder = CostListItem.create(parent, this.mCallback);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isNearTheEdge(position)) {
            // Fires on every bind inside the edge zone, so the callback can be called repeatedly
            // before the next page arrives.
            mCallback.onNearTheEdge(position);
        }

        // Rows beyond the item list are left unbound.
        if (holder instanceof CostListItem && items != null && position < this.items.size()) {
            ((CostListItem) holder).onBindViewHolder(items.get(position));
        }
    }

    private boolean isNearTheEdge(final int position) {
        // For example, with 30 items and pages still remaining, positions 21 to 29 count as near
        // the edge; with fewer than 10 items every position does.
        return this.page != this.pages && this.items != null && (this.items.size() - 10) < position;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    void addResponse(CostsResponse response) {
        final int responsePage = response.getPage();
        // Repeated or out-of-order pages are ignored; for example, with page 2 loaded, only page 3
        // is added.
        if (this.page + 1 == responsePage) {

            if (this.items == null)
                this.items = new ArrayList<>();

            this.items.addAll(response.getItems());

            this.pages = response.getPages();
            this.page = responsePage;
        }
    }

    public void setResponse(CostsResponse response) {
        // Replaces everything, including the page counter, so paging continues from this
        // response's page.
        this.items = response.getItems();
        this.pages = response.getPages();
        this.page = response.getPage();
    }
}
