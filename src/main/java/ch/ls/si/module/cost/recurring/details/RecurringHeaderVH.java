/*
 * Binds the header row of the recurring-cost details list: creditor, price, first and next
 * execution, valid-until date, frequency, comment and a categories divider. Each view lookup may
 * yield null, so each field is written only when its view exists in the inflated layout, and a
 * null cost leaves the row untouched.
 */
package ch.ls.si.module.cost.recurring.details;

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
import java.util.Locale;

class RecurringHeaderVH extends RecyclerView.ViewHolder
{
    private final @Nullable TextView txtViewCreditor;
    private final @Nullable TextView txtViewPrice;
    private final @Nullable TextView txtViewFirstExecution;
    private final @Nullable TextView txtViewNextExecution;
    private final @Nullable TextView txtViewValidUntil;
    private final @Nullable TextView txtViewFrequency;
    private final @Nullable TextView txtViewComment;
    private final @Nullable TextView dividerCategoreis;

    /**
     * Private so that rows are only built through create, which inflates the header layout.
     */
    private RecurringHeaderVH(View itemView)
    {
        super(itemView);
        txtViewCreditor = (TextView)itemView.findViewById(R.id.txtViewCreditor);
        txtViewPrice = (TextView)itemView.findViewById(R.id.txtViewPrice);
        txtViewFirstExecution = (TextView)itemView.findViewById(R.id.txtViewFirstExecution);
        txtViewNextExecution = (TextView)itemView.findViewById(R.id.txtViewNextExecution);
        txtViewValidUntil = (TextView)itemView.findViewById(R.id.txtViewValidUntil);
        txtViewFrequency = (TextView)itemView.findViewById(R.id.txtViewFrequency);
        txtViewComment = (TextView)itemView.findViewById(R.id.txtViewComment);
        dividerCategoreis = (TextView)itemView.findViewById(R.id.dividerCategoreis);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.row_cost_recurring_details_header
                                  , parent, false);
        return new RecurringHeaderVH(v);
    }

    public void onBindViewHolder(@Nullable RecurringCost cost)
    {
        if (cost != null)
        {
            if (txtViewCreditor != null)
            {
                txtViewCreditor.setText(cost.getCreditor_name());
            }

            if (txtViewPrice != null)
            {
                // Locale.US fixes the decimal point, so currency CHF and cost 12.5 show as "CHF
                // 12.50" whatever the device language.
                txtViewPrice.setText(cost.getCurrency() + " " + String.format(Locale.US, "%.2f", cost.getCost()));
            }

            if (txtViewFirstExecution != null)
            {
                // First execution and valid-until are formatted with the pattern yyyy-MM-dd, while
                // next execution is shown as the value returned by the getter.
                txtViewFirstExecution.setText(cost.getExecution_first().toString("yyyy-MM-dd"));
            }

            if (txtViewNextExecution != null)
            {
                txtViewNextExecution.setText(cost.getExecution_next());
            }

            if (txtViewValidUntil != null)
            {
                txtViewValidUntil.setText(cost.getExecution_last().toString("yyyy-MM-dd"));
            }

            if (txtViewFrequency != null)
            {
                // The frequency value fills the placeholder of the per-month string resource, so a
                // frequency of 3 puts 3 into that text.
                txtViewFrequency.setText(txtViewFrequency.getContext().getString(R.string.cost_recurring_details_screen_frequency_value_month
                                                                              , cost.getExecution_frequency()));
            }

            if (txtViewComment != null)
            {
                txtViewComment.setText(cost.getComment());
            }

            List<RecurringCostCategory> category = cost.getCategory();
            // The divider above the category rows is shown only when at least one category
            // follows; GONE also removes its space when the list is empty or null.
            if (category != null && category.size() != 0)
            {
                if (dividerCategoreis != null)
                {
                    dividerCategoreis.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (dividerCategoreis != null)
                {
                    dividerCategoreis.setVisibility(View.GONE);
                }
            }
        }
    }
}
