/*
 * Lets the user choose which recipient account an invoice refers to. Choices are stored as
 * account_id and resolved through RecipientAccountService. The fragment supplies its own adapter,
 * created lazily in getAdapter, and the adapter takes its list of accounts from the service once,
 * when it is built. The invoice travels in arguments and saved state under the simple name of
 * NonrecurringInvoice and is read back in onCreate. initUI scrolls the list to the selected
 * account. onRowSelected rewrites account_id, redraws the rows and posts EventDocumentChanged.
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
import ch.ls.si.model.Invoice;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.RecipientAccount;
import ch.ls.si.model.service.RecipientAccountService;

import java.util.List;

public final class EDPaymentAccountOptionFragment extends OptionsFragment {

	private static final String TAG = EDPaymentAccountOptionFragment.class.getSimpleName();
	private Invoice mInvoice;
	private BaseAdapter mAdapter;

	/**
	 * Returns the invoice being edited; every account lookup in this class reads its account_id.
	 */
	protected Invoice getAddress() {
		return mInvoice;
	}

	public static EDPaymentAccountOptionFragment newInstance(final Invoice invoice) {
		if (invoice == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		final Bundle b = new Bundle();
		// The key is NonrecurringInvoice's simple name even though any Invoice is accepted.
		// onSaveInstanceState and onCreate must use the identical key.
		b.putSerializable(NonrecurringInvoice.class.getSimpleName(), invoice);

		final EDPaymentAccountOptionFragment fragment = new EDPaymentAccountOptionFragment();
		fragment.setArguments(b);
		return fragment;
	}

	// Life cycle events
	// //////////////////
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable(NonrecurringInvoice.class.getSimpleName(), mInvoice);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is preferred because it carries any account_id changed before recreation.
		if (savedInstanceState != null) {
			mInvoice = (Invoice) savedInstanceState
					.getSerializable(NonrecurringInvoice.class.getSimpleName());
		} else {
			mInvoice = (Invoice) getArguments().getSerializable(
					NonrecurringInvoice.class.getSimpleName());
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.account);
	}

	@Override
	protected void initUI(final View view) {
		super.initUI(view);

		// restore old selection position
		final int fromTop = UIHandler.getListViewSelectionDistanceFromTop(getActivity());
		// The service gives the position of the invoice's account, and the stored distance from
		// the top puts that row back at its previous offset.
		final int indexOf = RecipientAccountService.getIndexById(getAddress().account_id);
		listView.setSelectionFromTop(indexOf, fromTop);
	}

	@Override
	protected BaseAdapter getAdapter() {
		// Built once and cached, so repeated calls and the notifyDataSetChanged in onRowSelected
		// all use one instance.
		if (mAdapter == null) {
			mAdapter = new RecipientsOptionsAdapter();
		}
		return mAdapter;
	}

	@Override
	protected void onRowSelected(final int position) {
		Log.v(TAG, "onRowSelected");
		final RecipientAccount racc = (RecipientAccount) listView.getItemAtPosition(position);
		// The current account is found again from account_id and compared with equals. Choosing
		// the same account leaves the invoice untouched and posts no event.
		final RecipientAccount current = RecipientAccountService.getByAccountId(getAddress().account_id);
		if (!current.equals(racc)) {
			// Only the id is kept on the invoice; the redraw then re-evaluates which row gets the
			// check.
			getAddress().account_id = racc.id;
			mAdapter.notifyDataSetChanged();
			SimpleBus.getBus().post(
					new EventDocumentChanged(this, getAddress()));
		}
	}

	private class RecipientsOptionsAdapter extends OptionsAdapter {
		/**
		 * Loaded when the adapter is constructed; getCount and getItem both index into this list.
		 */
		private List<RecipientAccount> _recipients = RecipientAccountService.getAll();

		private RecipientsOptionsAdapter() {
			super(getActivity());
		}

		@Override
		public int getCount() {
			return _recipients.size();
		}

		@Override
		public Object getItem(final int position) {
			return _recipients.get(position);
		}

		@Override
		protected void setupRow(final int position, final Object item, final OptionsViewHolder viewHolder) {
			final RecipientAccount racc = (RecipientAccount) item;
			String txt = racc.title;

			viewHolder.label.setText(txt);
			// Each row repeats the lookup of the current account and is checked only if it equals
			// that account.
			if (racc.equals(RecipientAccountService.getByAccountId(getAddress().account_id))) {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
			} else {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
			}
		}
	}
}
