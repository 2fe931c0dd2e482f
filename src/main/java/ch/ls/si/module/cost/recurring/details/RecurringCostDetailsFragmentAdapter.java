/*
 * Feeds a RecyclerView one header row followed by one row per category of the held RecurringCost.
 * The cost may be null, in which case only the header row exists; position 0 is always the header
 * and position n shows category n-1.
 */
package ch.ls.si.module.cost.recurring.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.module.cost.recurring.model.RecurringCostCategory;

import java.util.List;

class RecurringCostDetailsFragmentAdapter extends RecyclerView.Adapter
{
    /**
     * HEADER doubles as the header's position, because getItemViewType compares the position
     * against it.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    static final String KEY_RECURRING_COST = "KEY_RECURRING_COST";

    private @Nullable RecurringCost mCost;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder retVal;
        switch (viewType)
        {
            case HEADER: retVal = RecurringHeaderVH.create(parent);break;
            case ITEM:
            // Unknown view types fall through to an item row.
            default: retVal = RecurringItemVH.create(parent);
        }
        return retVal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof RecurringHeaderVH)
        {
            RecurringHeaderVH header = (RecurringHeaderVH)holder;
            header.onBindViewHolder(mCost);
        }
        else
        if (holder instanceof RecurringItemVH)
        {
            RecurringItemVH item = (RecurringItemVH)holder;
            // Item rows need a cost; without one the row is left as it was.
            if (mCost != null)
            {
                item.onBindViewHolder(mCost, position);
            }
        }
    }


    @Override
    public int getItemViewType(int position)
    {
        int retVal;

        switch (position)
        {
            case HEADER: retVal = HEADER; break;
            default: retVal = ITEM;break;
        }

        return retVal;
    }

    @Override
    public int getItemCount()
    {
        // Example: a cost with 3 categories gives 4 rows, while a null cost or a null category
        // list gives just the header.
        int result = 1;    // header
        if (mCost != null)
        {
            List<RecurringCostCategory> category = mCost.getCategory();
            if (category != null)
            {
                result += category.size();
            }
        }

        return result;
    }

    public void onSaveInstanceState(Bundle outState)
    {
        outState.putParcelable(KEY_RECURRING_COST, mCost);
    }

    public void onCreate(Bundle savedInstanceState, Bundle arguments)
    {
        // Arguments supply the initial cost; after recreation the saved state wins, so a cost
        // fetched later is not replaced by the one in the arguments.
        if (savedInstanceState == null)
        {
            mCost = arguments.getParcelable(KEY_RECURRING_COST);
        }
        else
        {
            mCost = savedInstanceState.getParcelable(KEY_RECURRING_COST);
        }
    }

    int getCostId()
    {
        // 0 is returned when no cost is held and is then what the detail request is sent with.
        return mCost != null ? mCost.getId() : 0;
    }

    public void setCost(RecurringCost cost)
    {
        mCost = cost;
    }

    public RecurringCost getCost()
    {
        return mCost;
    }

    public String getActionBarTitle()
    {
        return mCost != null ? mCost.getCreditor_name() : null;
    }

    boolean hasPreview()
    {
        // Drives whether the preview menu item is shown; false without a cost.
        return mCost != null ? mCost.isAttachment() : false;
    }
}
