/*
 * Lays out one cost as a list: position 0 is a header bound by HeaderVH, and each later position
 * is one category row bound by ItemVH. The cost is the adapter's only state. It comes from the
 * fragment arguments or a saved bundle in onCreate, can be replaced by setCost, and is saved back
 * in onSaveInstanceState.
 */
package ch.ls.si.module.cost.regular.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.module.cost.regular.model.CostCategory;

import java.util.List;

class CostDetailsFragmentAdapter extends RecyclerView.Adapter {

    static final String KEY_COST = "KEY_COST";

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    @Nullable
    private Cost mCost;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        switch (viewType) {
            case HEADER:
                holder = HeaderVH.create(parent);
                break;
            case ITEM:
            default:
                holder = ItemVH.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is bound even with a null cost, which HeaderVH then ignores; item rows are
        // bound only when a cost is held.
        if (holder instanceof HeaderVH)
            ((HeaderVH) holder).onBindViewHolder(mCost);

        else if (holder instanceof ItemVH && mCost != null)
            ((ItemVH) holder).onBindViewHolder(mCost, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The position serves as the view type, so position 0 gives HEADER and every other
        // position reaches ITEM through the default case; for example, position 3 yields ITEM.
        final int viewType = position;
        switch (viewType) {
            case HEADER:
                return HEADER;
            case ITEM:
            default:
                return ITEM;

        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mCost != null) {
            final List<CostCategory> category = mCost.getCategory();

            if (category != null)
                count = category.size();
        }
        // One header plus one row per category, so a cost with 2 categories gives 3 rows, and a
        // null cost or a null category list gives just the header.
        return 1 + count;
    }

    public void onSaveInstanceState(Bundle outState) {
        // A null cost is saved as null and later restored as null.
        outState.putParcelable(KEY_COST, mCost);
    }

    /**
     * Reads the cost from {@code arguments} on first creation,
     * otherwise restores it from {@code savedInstanceState}.
     */
    public void onCreate(Bundle savedInstanceState, Bundle arguments) {
        if (savedInstanceState == null) {
            mCost = arguments.getParcelable(KEY_COST);
        } else {
            mCost = savedInstanceState.getParcelable(KEY_COST);
        }
    }

    int getCostId() {
        // Returns 0 when no cost is held.
        return mCost != null ? mCost.getId() : 0;
    }

    public void setCost(Cost cost) {
        this.mCost = cost;
    }

    String getCostTitle() {
        return mCost != null ? mCost.getNumber() : null;
    }

    public Cost getCost() {
        return mCost;
    }

}
