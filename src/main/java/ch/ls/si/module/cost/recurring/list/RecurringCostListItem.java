/*
 * Holds one recurring-cost row. create inflates the row layout, and onBindViewHolder fills in the
 * creditor, next execution, currency with amount, and status. A tap anywhere on the row passes the
 * bound cost to the callback.
 */
package ch.ls.si.module.cost.recurring.list;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.module.cost.recurring.model.RecurringCost;

class RecurringCostListItem extends RecyclerView.ViewHolder implements View.OnClickListener {

	private final RecurringCostsListCallback mCallback;

	private final TextView txtLeftTitle;
	private final TextView txtLeftSubtitle;
	private final TextView txtRightTitle;
	private final TextView txtRightSubtitle;

	private RecurringCost cost;

	/**
	 * Private, so instances come only through create. The whole row view is the click target.
	 */
	private RecurringCostListItem(View itemView, RecurringCostsListCallback callback) {
		super(itemView);

		mCallback = callback;

		itemView.setOnClickListener(this);
		txtLeftTitle = (TextView) itemView.findViewById(R.id.txtLeftTitle);
		txtLeftSubtitle = (TextView) itemView.findViewById(R.id.txtLeftSubtitle);
		txtRightTitle = (TextView) itemView.findViewById(R.id.txtRightTitle);
		txtRightSubtitle = (TextView) itemView.findViewById(R.id.txtRightSubtitle);
	}

	public static RecurringCostListItem create(ViewGroup parent, RecurringCostsListCallback callback) {
		return new RecurringCostListItem(LayoutInflater.from(parent.getContext()).
				inflate(R.layout.row_costs, parent, false), callback);
	}

	@SuppressLint("DefaultLocale")
	void onBindViewHolder(@Nullable RecurringCost recurringCost) {

		// cost is replaced even when null; the texts are then cleared.
		cost = recurringCost;

		if (recurringCost != null) {
			txtLeftTitle.setText(recurringCost.getCreditor_name());
			txtLeftSubtitle.setText(txtLeftSubtitle.getContext().getString(
					R.string.recurring_item_next, recurringCost.getExecution_next()));
			txtRightTitle.setText(recurringCost.getCurrency() + " " +
					String.format("%.2f", recurringCost.getCost()));
			txtRightSubtitle.setText(recurringCost.getStatus().getTitle());
		} else {
			txtLeftTitle.setText("");
			txtLeftSubtitle.setText("");
			txtRightTitle.setText("");
			txtRightSubtitle.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		// Passes the cost last bound, which is null if the row was bound with null.
		mCallback.onClicked(cost);
	}
}
