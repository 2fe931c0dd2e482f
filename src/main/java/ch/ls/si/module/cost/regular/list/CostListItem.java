/*
 * One row of the cost list. It shows a cost's number, creditor, due date, status and amount, and
 * reports taps to the callback with the cost from the latest bind. The holder stores that cost
 * because RecyclerView reuses holders, so a click refers to whatever was bound most recently.
 */
package ch.ls.si.module.cost.regular.list;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.module.cost.regular.model.CostStatus;

import org.joda.time.LocalDate;

class CostListItem
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private final CostsListCallback mCallback;
    /**
     * The cost from the latest bind, possibly null, which is sent to the callback on click.
     */
    private Cost cost;

    private final TextView txtLeftTitle;
    private final TextView txtLeftSubtitle;
    private final TextView txtRightTitle;
    private final TextView txtRightSubtitle;

    private CostListItem(View itemView, CostsListCallback callback) {
        super(itemView);

        this.mCallback = callback;
        // The holder itself is the click listener for the whole row view.
        itemView.setOnClickListener(this);

        txtLeftTitle = (TextView) itemView.findViewById(R.id.txtLeftTitle);
        txtLeftSubtitle = (TextView) itemView.findViewById(R.id.txtLeftSubtitle);
        txtRightTitle = (TextView) itemView.findViewById(R.id.txtRightTitle);
        txtRightSubtitle = (TextView) itemView.findViewById(R.id.txtRightSubtitle);
    }

    public static CostListItem create(ViewGroup parent, CostsListCallback callback) {
        return new CostListItem(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_costs, parent, false), callback);
    }

    @SuppressLint("DefaultLocale")
    void onBindViewHolder(@Nullable Cost cost) {
        // Stored even when null. The texts are then cleared.
        this.cost = cost;
        if (cost != null) {
            txtLeftTitle.setText(txtLeftTitle.getContext().getString(R.string.row_cost_number_prefix, cost.getNumber()));
            final LocalDate d = cost.getDue();
            // Stays empty when there is no due date, so the subtitle ends with the separator.
            String due = "";
            if (d != null) {
                due = d.toString("dd.MM.yyyy");
            }
            txtLeftSubtitle.setText(cost.getCreditor_name() + " | " + due);

            final CostStatus status = cost.getStatus();
            // Both the status title and R.string.blank are string resource ids.
            txtRightSubtitle.setText(status != null ? status.getTitle() : R.string.blank);
            // Two decimals in the default locale, placed after the currency and a space.
            final String amount = cost.getCurrency() + " " + String.format("%.2f", cost.getCost());
            txtRightTitle.setText(amount);
        } else {
            txtLeftTitle.setText(null);
            txtLeftSubtitle.setText(null);
            txtRightTitle.setText(null);
            txtRightSubtitle.setText(null);
        }

    }

    @Override
    public void onClick(View view) {
        // Passes the cost as last bound, which is null if the row was bound without one or was
        // never bound.
        mCallback.onClicked(cost);
    }
}
