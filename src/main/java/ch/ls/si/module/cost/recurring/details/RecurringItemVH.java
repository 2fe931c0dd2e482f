/*
 * Binds one category row of the recurring-cost details list, showing the category name and its
 * amount with currency and VAT rate.
 */
package ch.ls.si.module.cost.recurring.details;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.module.cost.recurring.model.RecurringCostCategory;

import java.util.List;

class RecurringItemVH extends RecyclerView.ViewHolder
{
    private final TextView textViewTitle;
    private final TextView txtViewValue;

    private RecurringItemVH(View itemView)
    {
        super(itemView);
        textViewTitle = (TextView)itemView.findViewById(R.id.textViewTitle);
        txtViewValue = (TextView)itemView.findViewById(R.id.txtViewValue);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_cost_details_item
                                  , parent, false);
        return new RecurringItemVH(v);
    }

    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(@Nullable RecurringCost cost, int position)
    {
        List<RecurringCostCategory> category = cost != null ? cost.getCategory() : null;
        if (category != null)
        {
            // Position 0 is the header, so list position 1 maps to category index 0.
            int i = position - 1;
            try
            {
                // A position past the end of the category list throws IndexOutOfBoundsException,
                // which is swallowed and leaves the row unchanged.
                RecurringCostCategory categoryItem = category.get(i);
                // Null entries in the list leave the row's previous text in place.
                if (categoryItem != null)
                {
                    textViewTitle.setText(categoryItem.getName());
                    // Example: currency EUR, amount 40 and VAT rate 7.7 give "EUR 40.00, 7.7%
                    // VAT"; this format uses the default locale, so the decimal separator follows
                    // the device.
                    txtViewValue.setText(cost.getCurrency() + " " + String.format("%.2f", categoryItem.getAmount()) + ", " + categoryItem.getVat_rates() + "% VAT");
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                // NOP
            }
        }
    }
}
