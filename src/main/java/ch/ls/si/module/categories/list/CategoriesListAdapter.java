/*
 * Shows a paged list of categories in a RecyclerView, keeping the loaded items, the last loaded
 * page, the total page count and the currency used to format rows. setResponse replaces the list
 * with a fresh result and addResponse appends the next page. Binding a row near the end asks the
 * callback to load more, and getNextPage gives the page to request. The paging state survives
 * recreation through onSaveInstanceState and restoreInstanceState.
 */
package ch.ls.si.module.categories.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ch.ls.si.module.categories.model.CategoriesResponse;
import ch.ls.si.module.categories.model.Category;

import java.util.ArrayList;

class CategoriesListAdapter extends RecyclerView.Adapter {

    private interface Keys {
        String PAGE = "page";
        String PAGES = "pages";
        String CURRENCY = "currency";
        String ITEMS = "items";
    }

    private static final int ITEM = 0;
    private CategoriesListCallback mCallback;

    private int page;
    private int pages;
    private String currency;

    @Nullable
    private ArrayList<Category> items;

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
        outState.putString(Keys.CURRENCY, currency);
        outState.putParcelableArrayList(Keys.ITEMS, items);
    }

    void restoreInstanceState(Bundle savedInstanceState) {
        // Missing keys read back as 0 and null, the same state reset leaves.
        page = savedInstanceState.getInt(Keys.PAGE);
        pages = savedInstanceState.getInt(Keys.PAGES);
        currency = savedInstanceState.getString(Keys.CURRENCY);
        items = savedInstanceState.getParcelableArrayList(Keys.ITEMS);
    }

    CategoriesListAdapter(CategoriesListCallback callback) {
        mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CategoriesListItem.create(parent, mCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires on every bind near the end, including repeated binds while scrolling, so the
        // callback must tolerate being called again before the next page arrives.
        if (isNearTheEdge(position)) {
            mCallback.onNearTheEdge(position);
        }
        if (holder instanceof CategoriesListItem && items != null && position < items.size()) {
            ((CategoriesListItem) holder).onBindViewHolder(items.get(position), currency);
        }
    }

    private boolean isNearTheEdge(int position) {
        // True only while pages remain and the position is among the last ten items. With 50
        // items, position 41 qualifies (40 < 41) but 40 does not; with fewer than ten items, every
        // position qualifies.
        return page != pages &&
                items != null &&
                items.size() - 10 < position;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    void addResponse(CategoriesResponse response) {
        int newPage = response.getPage();
        // Only the page right after the current one is accepted. At page 2, a response for page 3
        // is appended and page becomes 3, while a repeated page 2 or a skipped page 4 is dropped.
        if (page + 1 == newPage) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(response.getItems());
            pages = response.getPages();
            page = newPage;
        }
    }

    public void setResponse(CategoriesResponse response, String currency) {
        this.items = response.getItems();
        this.pages = response.getPages();
        this.page = response.getPage();
        this.currency = currency;
    }
}
