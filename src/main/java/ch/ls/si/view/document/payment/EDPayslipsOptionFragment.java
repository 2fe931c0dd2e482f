/*
 * Lets the user pick which ESR entry an invoice uses, stored as esr_id and resolved through
 * ESRService. A lazily created adapter holds the list of ESR entries fetched from the service when
 * it is built. The invoice goes into arguments and saved state under KEY_INVOICE, and onCreate
 * reads it back, preferring saved state. initUI scrolls to the current entry. onRowSelected writes
 * the new esr_id, redraws the rows and posts EventDocumentChanged.
 */
package ch.ls.si.view.document.payment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.model.ESR;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.service.ESRService;

import java.util.List;

public final class EDPayslipsOptionFragment extends OptionsFragment {

	private static final String TAG = EDPayslipsOptionFragment.class.getSimpleName();
	private static final String KEY_INVOICE = "KEY_INVOICE";
	private Invoice mInvoice;
	private BaseAdapter mAdapter;

	protected Invoice getInvoice() {
		return mInvoice;
	}

	public static EDPayslipsOptionFragment newInstance(final Invoice invoice) {
		if (invoice == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		final Bundle b = new Bundle();
		b.putSerializable(KEY_INVOICE, invoice);

		final EDPayslipsOptionFragment fragment = new EDPayslipsOptionFragment();
		fragment.setArguments(b);
		return fragment;
	}

	// Life cycle events
	// //////////////////
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Same key as the arguments, so onCreate restores the edited invoice either way.
		outState.putSerializable(KEY_INVOICE, mInvoice);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mInvoice = (Invoice) savedInstanceState.getSerializable(KEY_INVOICE);
		} else {
			mInvoice = (Invoice) getArguments().getSerializable(
					KEY_INVOICE);
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.payslips);
	}

	@Override
	protected void initUI(final View view) {
		super.initUI(view);

		// restore old selection position
		final int fromTop = UIHandler.getListViewSelectionDistanceFromTop(getActivity());
		// The index of the invoice's entry comes from ESRService and is paired with the stored top
		// distance to restore the list position.
		final int indexOf = ESRService.getIndexById(getInvoice().esr_id);
		listView.setSelectionFromTop(indexOf, fromTop);
	}

	@Override
	protected BaseAdapter getAdapter() {
		// Created on first request and reused, so notifyDataSetChanged in onRowSelected targets
		// the adapter already in use.
		if (mAdapter == null) {
			mAdapter = new ESROptionsAdapter();
		}
		return mAdapter;
	}

	@Override
	protected void onRowSelected(final int position) {
		Log.v(TAG, "onRowSelected");
		final ESR newSelection = (ESR) listView.getItemAtPosition(position);
		// The current entry is looked up from esr_id and compared with equals. Selecting the same
		// entry leaves the invoice alone and posts nothing.
		final ESR current = ESRService.getByAccountId(getInvoice().esr_id);
		if (!current.equals(newSelection)) {
			// Only the id is stored; the following redraw recomputes which row carries the check.
			getInvoice().esr_id = newSelection.id;
			mAdapter.notifyDataSetChanged();
			SimpleBus.getBus().post(
					new EventDocumentChanged(this, getInvoice()));
		}
	}

	private class ESROptionsAdapter extends OptionsAdapter {
		/**
		 * Fetched once when the adapter is constructed; getCount and getItem both read from this
		 * list.
		 */
		private List<ESR> _payslips = ESRService.getAll();

		private ESROptionsAdapter() {
			super(getActivity());
		}

		@Override
		public int getCount() {
			return _payslips.size();
		}

		@Override
		public Object getItem(final int position) {
			return _payslips.get(position);
		}

		@Override
		protected void setupRow(final int position, final Object item, final OptionsViewHolder viewHolder) {
			final ESR racc = (ESR) item;
			String txt = racc.name;

			viewHolder.label.setText(txt);
			// For every row the current entry is looked up again from esr_id, and only an equal
			// entry is drawn checked.
			if (racc.equals(ESRService.getByAccountId(getInvoice().esr_id))) {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
			} else {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
			}
		}
	}
}
