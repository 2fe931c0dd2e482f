/*
 * A row view holder for the creditor list, inflated from the shared row layout. Each bind shows a
 * creditor's name and address plus unpaid and total costs in the given currency, or clears the
 * row. A tap hands the currently bound creditor to the shared callback.
 */
package ch.ls.si.module.creditors.list;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.module.creditors.model.Creditor;

import java.util.Locale;

class CreditorsListItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    //
    // Static interface
    //
    public static CreditorsListItem create(ViewGroup parent, CreditorsListCallback callback) {
        return new CreditorsListItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_costs, parent, false), callback);
    }
    private final CreditorsListCallback mCallback;
    private final TextView txtLeftTitle;
    private final TextView txtLeftSubtitle;
    private final TextView txtRightTitle;
    private final TextView txtRightSubtitle;

    /**
     * Replaced on every bind, and may be null, in which case a tap passes null to the callback.
     */
    private Creditor creditor;

    private CreditorsListItem(View itemView, CreditorsListCallback callback) {
        super(itemView);

        mCallback = callback;
        itemView.setOnClickListener(this);
        //
        // Bind the component
        //
        txtLeftTitle = (TextView) itemView.findViewById(R.id.txtLeftTitle);
        txtLeftSubtitle = (TextView) itemView.findViewById(R.id.txtLeftSubtitle);
        txtRightTitle = (TextView) itemView.findViewById(R.id.txtRightTitle);
        txtRightSubtitle = (TextView) itemView.findViewById(R.id.txtRightSubtitle);
    }

    @SuppressLint("DefaultLocale")
    void onBindViewHolder(@Nullable Creditor newCreditor, @Nullable String currency) {
        creditor = newCreditor;
        // When either argument is null, the views are cleared so no earlier text remains.
        if (creditor != null && currency != null) {
            txtLeftTitle.setText(creditor.getName());
            txtLeftSubtitle.setText(creditor.getAddress());
            // Amounts are formatted with Locale.US to two decimals, so 1234.5 becomes "1234.50"
            // with a dot on any device, then inserted into the string resource with the currency
            // code.
            float unpaid = creditor.getCosts_unpaid();
            txtRightTitle.setText(txtRightTitle.getContext().getString(R.string.creditors_list_item_unpaid, currency, String.format(Locale.US, "%.2f", unpaid)));
            float total = creditor.getCosts_total();
            txtRightSubtitle.setText(txtRightTitle.getContext().getString(R.string.creditors_list_item_total, currency, String.format(Locale.US, "%.2f", total)));
        } else {
            txtLeftTitle.setText(null);
            txtLeftSubtitle.setText(null);
            txtRightTitle.setText(null);
            txtRightSubtitle.setText(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Reports whichever creditor was bound last, since the holder is reused across positions.
        mCallback.onClicked(creditor);
    }
}
