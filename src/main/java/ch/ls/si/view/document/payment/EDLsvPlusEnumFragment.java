/*
 * Lists each LSVPlus constant as a checkbox row and stores the user's pick on the invoice. The
 * invoice is passed in through arguments and restored in onCreate, from saved state first and from
 * the arguments otherwise. Reading the current value through getLsvPlus can throw
 * Invoice.InvoiceException. Rendering treats that as "nothing selected", and selection treats it
 * as "always apply". Changes go through changeLSVPlus, which updates the field, redraws the list
 * and posts EventDocumentChanged.
 */
package ch.ls.si.view.document.payment;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.enums.LSVPlus;

public final class EDLsvPlusEnumFragment extends EnumOptionsFragment {

	private static final String TAG = EDLsvPlusEnumFragment.class.getSimpleName();
	private static final String KEY_INVOICE = "KEY_INVOICE";
	/**
	 * Set only in onCreate; the other methods reach it through getInvoice().
	 */
	private Invoice mNonrecurringInvoice;

	protected Invoice getInvoice() {
		return mNonrecurringInvoice;
	}

	public static EDLsvPlusEnumFragment newInstance(final Invoice invoice) {
		if (invoice == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		final Bundle b = new Bundle();
		b.putSerializable(KEY_INVOICE, invoice);

		final EDLsvPlusEnumFragment fragment = new EDLsvPlusEnumFragment();
		fragment.setArguments(b);
		return fragment;
	}

	// Life cycle events
	// //////////////////
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saved under the argument key, so onCreate restores the edited invoice the same way after
		// recreation.
		outState.putSerializable(KEY_INVOICE, mNonrecurringInvoice);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mNonrecurringInvoice = (Invoice) savedInstanceState.getSerializable(KEY_INVOICE);
		} else {
			mNonrecurringInvoice = (Invoice) getArguments().getSerializable(
					KEY_INVOICE);
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.lsv_plus);
	}

	@Override
	protected void setupAdapterRow(final Object item, final OptionsViewHolder viewHolder) {
		final LSVPlus option = (LSVPlus) item;
		String txt = option.getTitle(getActivity());

		viewHolder.label.setText(txt);
		// getLsvPlus can throw InvoiceException. The row is then reported to Analytics and drawn
		// unchecked, so one failing read does not stop the list from rendering.
		try {
			if (option == getInvoice().getLsvPlus()) {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
			} else {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
			}
		} catch (Invoice.InvoiceException e) {
			Analytics.reportException(e);
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
	}

	@Override
	protected void onRowSelected(final int position) {
		Log.v(TAG, "onRowSelected");
		final LSVPlus lsvPlus = (LSVPlus) listView.getItemAtPosition(position);
		final Invoice invoice = getInvoice();
		try {
			// A pick equal to the current value is ignored, so no redundant event is posted.
			if (invoice.getLsvPlus() != lsvPlus) {
				changeLSVPlus(lsvPlus, invoice);
			}
		} catch (Invoice.InvoiceException e) {
			// If the current value cannot be read, there is nothing to compare against, so the
			// user's choice is written unconditionally.
			changeLSVPlus(lsvPlus, invoice);
		}
	}

	/**
	 * Both branches of onRowSelected use this method. The redraw moves the check to the new row,
	 * and the event lets listeners see the changed invoice.
	 */
	private void changeLSVPlus(final LSVPlus lsvPlus, final Invoice invoice) {
		invoice.lsvplus = lsvPlus;
		mAdapter.notifyDataSetChanged();
		SimpleBus.getBus().post(
				new EventDocumentChanged(this, invoice));
	}

	@Override
	protected LSVPlus[] getEnumValues() {
		return LSVPlus.values();
	}
}
