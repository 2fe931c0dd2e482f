/*
 * Holds and fills the header row of the cost details list. Every view reference may be null when
 * the inflated layout lacks that id, so each one is checked before use. Binding with a null cost
 * returns at once and leaves the views as they were.
 */
package ch.ls.si.module.cost.regular.details;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.module.cost.regular.model.CostCategory;

import java.util.List;
import java.util.Locale;

class HeaderVH extends RecyclerView.ViewHolder {

    @Nullable
    private final TextView txtViewNumber;
    @Nullable
    private final TextView txtViewCreditor;
    @Nullable
    private final TextView txtViewPrice;
    @Nullable
    private final TextView txtViewDate;
    @Nullable
    private final TextView txtViewDue;

    @Nullable
    private final View dividerCategoreis;

    private HeaderVH(View view) {
        super(view);

        txtViewNumber = (TextView) view.findViewById(R.id.txtViewNumber);
        txtViewCreditor = (TextView) view.findViewById(R.id.txtViewCreditor);
        txtViewPrice = (TextView) view.findViewById(R.id.txtViewPrice);
        txtViewDate = (TextView) view.findViewById(R.id.txtViewDate);
        txtViewDue = (TextView) view.findViewById(R.id.txtViewDue);
        dividerCategoreis = view.findViewById(R.id.dividerCategoreis);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent) {
        return new HeaderVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cost_details_header, parent, false));
    }

    public void onBindViewHolder(@Nullable Cost cost) {
        // Nothing is cleared here, so the views keep any earlier text.
        if (cost == null)
            return;

        final List<CostCategory> category = cost.getCategory();
        // An empty list counts as no categories, as does null, so the divider above the category
        // rows is hidden in both cases.
        if(category != null && category.size() != 0) {
            if(dividerCategoreis != null){
                dividerCategoreis.setVisibility(View.VISIBLE);
            }
        } else {
            if(dividerCategoreis != null){
                dividerCategoreis.setVisibility(View.GONE);
            }
        }

        if(txtViewNumber != null){
            txtViewNumber.setText(cost.getNumber());
        }

        if(txtViewCreditor != null){
            txtViewCreditor.setText(cost.getCreditor_name());
        }

        if(txtViewPrice != null) {
            // Locale.US fixes the decimal point, so an amount of 12.5 always prints as 12.50,
            // placed after the currency and a space, whatever the device locale.
            final String amountFormatted = String.format(Locale.US, "%.2f", cost.getCost());
            final String txtVat = cost.getCurrency() + " " +amountFormatted;
            txtViewPrice.setText(txtVat);
        }

        if (txtViewDate != null) {
            // A null date leaves the view's previous text in place; non-null dates print as
            // year-month-day.
            if (cost.getDate() != null) {
                txtViewDate.setText(cost.getDate().toString("yyyy-MM-dd"));
            }
        }

        if (txtViewDue != null) {
            // A null due date is handled the same way as the date above and also leaves the old
            // text.
            if (cost.getDue() != null) {
                txtViewDue.setText(cost.getDue().toString("yyyy-MM-dd"));
            }
        }

    }
}
