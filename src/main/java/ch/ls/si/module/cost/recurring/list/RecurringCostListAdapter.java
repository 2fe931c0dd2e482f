/*
 * Keeps a paged list of recurring costs for a RecyclerView, with a single view type. setResponse
 * replaces everything, while addResponse appends a page only when it directly follows the last
 * page held. page and pages track progress and survive recreation through the two Bundle methods.
 * Binding a row near the end of the list, while pages remain, asks the callback to load more.
 */
package ch.ls.si.module.cost.recurring.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.module.cost.recurring.model.RecurringCostsResponse;

import java.util.ArrayList;

class RecurringCostListAdapter extends RecyclerView.Adapter {

	private static final int ITEM = 0;

	private interface Keys {

		String PAGE = "page";
		String PAGES = "pages";
		String ITEMS = "items";
	}

	private int page;
	private int pages;

	@Nullable
	private ArrayList<RecurringCost> items;

	private RecurringCostsListCallback mCallback;

	int getNextPage() {
		return page + 1;
	}

	public void reset() {
		// Going back to page 0 means the next accepted page is 1, which matches what addResponse
		// expects after a reset.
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

	RecurringCostListAdapter(RecurringCostsListCallback callback) {
		mCallback = callback;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return RecurringCostListItem.create(parent, mCallback);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (isNearTheEdge(position)) {
			mCallback.onNearTheEdge(position);
		}

		if (holder instanceof RecurringCostListItem) {
			if (items != null && position < items.size()) {
				((RecurringCostListItem) holder).onBindViewHolder(items.get(position));
			}
		}
	}

	private boolean isNearTheEdge(int position) {
		// For example, with 25 items on page 2 of 4, positions 16 to 24 count as near the edge,
		// because 25 - 10 = 15 < position. Once page equals pages, nothing more is requested.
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

	void addResponse(RecurringCostsResponse response) {
		int newPage = response.getPage();
		// Only the page after the current one is taken, so repeated or out-of-order responses are
		// dropped.
		if ((page + 1) == newPage) {
			if (items == null) {
				items = new ArrayList<>();
			}
			items.addAll(response.getItems());
			pages = response.getPages();
			page = newPage;
		}
	}

	public void setResponse(RecurringCostsResponse response) {
		items = response.getItems();
		pages = response.getPages();
		page = response.getPage();
	}
}
