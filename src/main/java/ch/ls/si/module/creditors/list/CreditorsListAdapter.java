/*
 * Paged RecyclerView adapter for creditors. setResponse replaces the whole list with one response,
 * while addResponse appends only the page that directly follows the loaded one. Binding a row
 * within the last ten loaded items, while pages remain, makes the callback request more. The page
 * counters, currency and items can be saved to a Bundle and restored from one.
 */
package ch.ls.si.module.creditors.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ch.ls.si.module.creditors.model.Creditor;
import ch.ls.si.module.creditors.model.CreditorsResponse;

import java.util.ArrayList;

/**
 * Paged adapter for the creditors list
 */
class CreditorsListAdapter extends RecyclerView.Adapter {

    private interface Keys {
        String PAGE = "page";
        String PAGES = "pages";
        String CURRENCY = "currency";
        String ITEMS = "items";
    }

    /**
     * page is the last loaded page, with 0 meaning none; pages is the total page count reported by
     * the server.
     */
    private int page;
    private int pages;
    @Nullable
    private ArrayList<Creditor> items;

    @Nullable
    private String currency;

    private CreditorsListCallback mCallback;

    private static final int ITEM = 0;

    /**
     * The page to request next: 1 right after reset.
     */
    int getNextPage() {
        return page + 1;
    }

    /**
     * Reset paging state and items
     */
    public void reset() {
        // Keeps the currency and does not notify the RecyclerView; the caller must refresh the
        // view itself.
        page = 0;
        pages = 0;
        items = null;
    }

    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt(Keys.PAGE, this.page);
        outState.putInt(Keys.PAGES, this.pages);
        outState.putString(Keys.CURRENCY, this.currency);
        outState.putParcelableArrayList(Keys.ITEMS, this.items);
    }

    void restoreInstanceState(Bundle savedInstanceState) {
        this.page = savedInstanceState.getInt(Keys.PAGE);
        this.pages = savedInstanceState.getInt(Keys.PAGES);
        this.currency = savedInstanceState.getString(Keys.CURRENCY);
        this.items = savedInstanceState.getParcelableArrayList(Keys.ITEMS);
    }

    CreditorsListAdapter(CreditorsListCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return CreditorsListItem.create(parent, mCallback);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Fires on every bind that falls near the end, so the callback can be called several times
        // for the same page.
        if (isNearTheEdge(position)) {
            mCallback.onNearTheEdge(position);
        }
        if (holder instanceof CreditorsListItem) {
            // Skips binding when there are no items or the position is past the list.
            if (items != null && position < items.size()) {
                ((CreditorsListItem) holder).onBindViewHolder(items.get(position), currency);
            }
        }
    }

    private boolean isNearTheEdge(int position) {
        // True when more pages remain and the row is one of the last ten loaded. With 30 items,
        // positions 21 to 29 qualify, because 30 - 10 = 20 < position.
        return page != pages && items != null && items.size() - 10 < position;
    }

    @Override
    public int getItemViewType(final int position) {
        return ITEM;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    void addResponse(final CreditorsResponse response) {
        final int newPage = response.getPage();
        // Only the page right after the current one is accepted. With page 2 loaded, a response
        // for page 3 is appended, and a repeated or skipped page is ignored.
        if (page + 1 == newPage) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(response.getItems());
            pages = response.getPages();
            page = newPage;
        }
    }

    void setResponse(final CreditorsResponse response, @NonNull final String currency) {
        // Replaces the list and counters outright without notifying the RecyclerView.
        items = response.getItems();
        pages = response.getPages();
        page = response.getPage();
        this.currency = currency;
    }
}
