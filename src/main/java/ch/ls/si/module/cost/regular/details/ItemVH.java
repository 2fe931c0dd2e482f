/*
 * Fills one category row of the cost details list, mapping the row's adapter position to a
 * category index.
 */
package ch.ls.si.module.cost.regular.details;

import android.annotation.SuppressLint;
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

class ItemVH extends RecyclerView.ViewHolder {

    private final TextView txtViewValue;
    private final TextView textViewTitle;

    private ItemVH(View view) {
        super(view);

        this.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        this.txtViewValue = (TextView) view.findViewById(R.id.txtViewValue);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent) {
        return new ItemVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cost_details_item, parent, false));
    }

    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(@Nullable Cost cost, int position) {
        // A null cost or a null category list leaves the row untouched.
        final List<CostCategory> category = cost != null ? cost.getCategory() : null;
        if (category != null)
            try {
                // Position 0 is the header, so position 1 shows category 0.
                final int index = position - 1;
                // An index past the end of the list throws and is swallowed below, leaving the row
                // unchanged.
                final CostCategory item = category.get(index);
                if (item != null) {
                    textViewTitle.setText(item.getName());
                    // Unlike the header, the amount uses the default locale with two decimals, for
                    // example 3 becomes 3.00; the currency comes first and the VAT rate with a
                    // percent sign comes last.
                    final String price = cost.getCurrency() + " " + String.format("%.2f", item.getAmount()) + ", " + item.getVat_rates() +"% ";
                    txtViewValue.setText(txtViewValue.getContext().getString(R.string.amount_with_vat, price));
                }
            } catch (IndexOutOfBoundsException ignored) {
                // just for prevention
            }
    }
}
