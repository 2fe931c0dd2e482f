/*
 * Shows each DebitDirect constant as a checkbox row and lets the user set the invoice's
 * debit-direct choice. The invoice comes in through newInstance's arguments. onCreate reads it
 * from saved state if there is any, otherwise from the arguments, and onSaveInstanceState writes
 * it back so a recreated fragment keeps an edit. setupAdapterRow checks the row equal to the
 * invoice's current value. onRowSelected changes that value, redraws the rows and posts
 * EventDocumentChanged on SimpleBus.
 */
package ch.ls.si.view.document.payment;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.enums.DebitDirect;

public final class EDDebitDirectEnumFragment extends EnumOptionsFragment {

	private static final String TAG = EDDebitDirectEnumFragment.class.getSimpleName();

	private static final String KEY_INVOICE = "KEY_INVOICE";

	private Invoice mInvoice;

	/**
	 * A null invoice is rejected here because every later method dereferences the stored invoice
	 * without a check.
	 */
	public static EDDebitDirectEnumFragment newInstance(final Invoice invoice) {
		if (invoice == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		final Bundle b = new Bundle();
		b.putSerializable(KEY_INVOICE, invoice);

		final EDDebitDirectEnumFragment fragment = new EDDebitDirectEnumFragment();
		fragment.setArguments(b);
		return fragment;
	}

	// Life cycle events
	// //////////////////
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Uses the same key as the arguments, so onCreate reads either source the same way.
		outState.putSerializable(KEY_INVOICE, mInvoice);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the arguments because it holds the invoice as it was at save time,
		// including any selection already made.
		if (savedInstanceState != null) {
			mInvoice = (Invoice) savedInstanceState.getSerializable(KEY_INVOICE);
		} else {
			mInvoice = (Invoice) getArguments().getSerializable(
					KEY_INVOICE);
		}
	}

	protected Invoice getInvoice() {
		return mInvoice;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.debit_direct);
	}

	@Override
	protected void setupAdapterRow(final Object item, final OptionsViewHolder viewHolder) {
		final DebitDirect option = (DebitDirect) item;
		String txt = option.getTitle(getActivity());

		viewHolder.label.setText(txt);
		// Identity comparison is enough for enum constants; if the invoice has no value, no row
		// matches and every box is drawn unchecked.
		if (option == getInvoice().getDebitDirect()) {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
		} else {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
	}

	@Override
	protected void onRowSelected(final int position) {
		Log.v(TAG, "onRowSelected");
		final DebitDirect dd = (DebitDirect) listView
				.getItemAtPosition(position);
		final Invoice invoice = getInvoice();
		// Picking the row that is already selected does nothing, so no redraw happens and no
		// change event is posted.
		if (invoice.getDebitDirect() != dd) {
			invoice.dd = dd;
			// Redrawing runs setupAdapterRow again, so the check moves to the newly chosen row.
			mAdapter.notifyDataSetChanged();
			SimpleBus.getBus().post(
					new EventDocumentChanged(this, invoice));
		}
	}

	@Override
	protected DebitDirect[] getEnumValues() {
		return DebitDirect.values();
	}
}
