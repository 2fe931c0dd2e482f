/*
 * Shows a document's layout settings as a list: a row with the current layout name, then eight
 * checkbox rows for column options. Tapping an option row toggles that option on the document held
 * here, redraws the list and posts EventLayoutChanged on the shared bus. Tapping the layout row
 * opens EditDocumentLayoutPagerFragment for the same document and flow id. When the pager posts
 * its selection event, the nested receiver takes the returned document only if its flow id matches
 * this fragment's, so several flows can share the bus without mixing their documents. The document
 * and flow id come from the arguments, or from saved state after recreation.
 */
package ch.ls.si.view.document.edit.layout;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OverviewFragment;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.LayoutNotSetException;
import ch.ls.si.model.service.SILayoutService;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * creates overview of document layout and shows a pager for the final selection
 */
public final class EditDocumentLayoutOverviewFragment extends OverviewFragment {

	private static final String TAG = EditDocumentLayoutOverviewFragment.class.getSimpleName();
	private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

	private SIDocument mSIDocument;
	private int mFlowId;
	private MixedAdapter mAdapter;

	/**
	 * Rejects a null document and a flow id of 0. Bundle.getInt also returns 0 for a missing key,
	 * so a 0 id could not be told apart from an unset one when read back in onCreate.
	 */
	public static EditDocumentLayoutOverviewFragment newInstance(SIDocument document,
	                                                             int mFlowId) throws
			WrongFragmentArgumentsException, FlowIdNotSetException {

		if(document == null) {
			throw new WrongFragmentArgumentsException("must pass bundle");
		}
		if(mFlowId == 0) {
			throw new FlowIdNotSetException("flow id must be set");
		}
		final Bundle b = new Bundle();
		b.putSerializable(KEY_DOCUMENT, document);
		b.putInt(KEY_FLOW_ID, mFlowId);
		final EditDocumentLayoutOverviewFragment fragment = new EditDocumentLayoutOverviewFragment();
		fragment.setArguments(b);
		return fragment;
	}


	/**
	 * Writes the current document, including option toggles made here or a document received from
	 * the pager, so onCreate restores it instead of the original arguments.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_DOCUMENT, mSIDocument);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the arguments so that changes made since creation survive
		// recreation; the fragment must be built through newInstance, because arguments are only
		// set there.
		if(savedInstanceState != null) {
			mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
			mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		} else {
			mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
			mFlowId = getArguments().getInt(KEY_FLOW_ID);
		}
		// Registers the receiver that applies the pager's selection event.
		addEventReciever(new EditDocumentLayoutOverviewFragmentEventReciever());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean isInEditMode() {
		return false;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.layout);
	}

	@Override
	protected Dialog getDialog() throws DialogMaker.DialogMakerException {
		return SIDialogMaker.cretate().getDialog(getActivity());
	}

	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();
		showProgress(false);
	}

	/**
	 * Rebuilds mList on each call: two headers, the layout row showing the document's layout name,
	 * then option rows. Each option row's valueInt is a distinct power of two (128 for the layout
	 * number, 1 through 64 for the columns) and serves as its key in toggleLayoutOptionsSelection
	 * and isLayoutOptionSelected.
	 */
	@Override
	public List<OverviewRow> getRows() {
		final SIDocument document = getDocument();
		mList = new ArrayList<OverviewRow>();
		mList.add(new OverviewRow(R.string.layout, "", OverviewRowId.HEADER));
		mList.add(new OverviewRow(R.string.layout, document.getLayoutName(),
				OverviewRowId.LAYOUT));
		mList.add(new OverviewRow(R.string.show_following_columns, "", OverviewRowId.HEADER));

		mList.add(new OverviewRow(R.string.layout_no, 128,
				OverviewRowId.LAYOUT_OPTION));
		mList.add(new OverviewRow(R.string.show_number, 1,
				OverviewRowId.LAYOUT_OPTION));
		mList.add(new OverviewRow(R.string.show_name, 2,
				OverviewRowId.LAYOUT_OPTION));
		mList.add(new OverviewRow(R.string.show_vat, 4,
				OverviewRowId.LAYOUT_OPTION));
		mList.add(new OverviewRow(R.string.show_amount, 8,
				OverviewRowId.LAYOUT_OPTION));
		mList.add(new OverviewRow(R.string.show_price, 16,
				OverviewRowId.LAYOUT_OPTION));
		mList.add(new OverviewRow(R.string.show_unit, 32,
				OverviewRowId.LAYOUT_OPTION));
		mList.add(new OverviewRow(R.string.show_total, 64,
				OverviewRowId.LAYOUT_OPTION));

		return mList;
	}

	protected SIDocument getDocument() {
		return mSIDocument;
	}

	/**
	 * The argument is the clicked OverviewRow, not an index. Header rows match no case and are
	 * ignored.
	 */
	@Override
	protected void onRowClicked(Object position) {
		final OverviewRow data = (OverviewRow) position;

		switch(data.type) {
			case LAYOUT_OPTION:
				selectLayoutOption(data);
				break;
			case LAYOUT:
				// The pager refuses to open until layouts are fetched. In that case a fetch is
				// started and the user is asked to wait, so a later tap can succeed.
				try {
					addFragment(EditDocumentLayoutPagerFragment.newInstance(getDocument(),
							getFlowId()));
				} catch(WrongFragmentArgumentsException e) {
					Analytics.reportException(e);
				} catch(FlowIdNotSetException e) {
					Analytics.reportException(e);
				} catch(LayoutNotSetException e) {
					SILayoutService.create().startRequestFetchLayouts();
					showToast(R.string.wait_for_data_to_update);
				}
				break;
		}
	}

	/**
	 * Toggles the option keyed by the row's valueInt, e.g. 16 for the price column, then refreshes
	 * the menu and redraws the checkboxes before announcing the change.
	 */
	protected void selectLayoutOption(OverviewRow data) {
		final SIDocument document = getDocument();
		document.toggleLayoutOptionsSelection(data.valueInt);
		invalidateOptionsMenu();
		getAdapter().notifyDataSetChanged();
		notifyLayoutChanged();
	}

	private void notifyLayoutChanged() {
		SimpleBus.getBus().post(new EventLayoutChanged());
	}

	public int getFlowId() {
		return mFlowId;
	}

	/**
	 * Created lazily and kept for the fragment's life, so the click handler and the event receiver
	 * refresh the same adapter instance.
	 */
	@Override
	protected MixedAdapter getAdapter() {
		if(mAdapter == null) {
			mAdapter = new MixedAdapter();
		}
		return mAdapter;
	}

	/**
	 * Both fields are filled when the event is constructed, so listeners get the flow id and
	 * document reference as they were at posting time. The flow id lets listeners ignore events
	 * from other flows.
	 */
	public class EventLayoutChanged extends EventBase {
		private final int flowId = EditDocumentLayoutOverviewFragment.this.getFlowId();
		private final SIDocument document = EditDocumentLayoutOverviewFragment.this.getDocument();

		public EventLayoutChanged() {
			super(EditDocumentLayoutOverviewFragment.this);
		}

		public int getFlowId() {
			return flowId;
		}

		public SIDocument getDocument() {
			return document;
		}
	}

	private class MixedAdapter extends OverviewAdapter {

		protected MixedAdapter() {
			super();
		}

		/**
		 * Adds one view type for the checkbox rows, so list recycling never hands a checkbox row
		 * to the base adapter or the reverse.
		 */
		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Only rows whose view type equals LAYOUT_OPTION's id get the checkbox layout; every
			// other row uses the base rendering.
			return getItemViewType(position) == OverviewRowId.LAYOUT_OPTION.id() ? getOptionsRow(
					position,
					row, parent) : super.getView(position, row, parent);
		}

		protected View getOptionsRow(int position, View row, ViewGroup parent) {
			OptionsViewHolder viewHolder = null;
			// Inflates and tags a new row only when none is recycled; a recycled row of this type
			// already carries its OptionsViewHolder.
			if(row == null) {
				final LayoutInflater inflater = LayoutInflater.from(getActivity());
				row = inflater.inflate(R.layout.row_checkbox, parent, false);
				viewHolder = new OptionsViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (OptionsViewHolder) row.getTag();
			}

			final OverviewRow data = getItem(position);
			// Setting the values into the UI elements.
			viewHolder.label.setText(getString(data.title));
			final SIDocument document = getDocument();
			// Checked state is read from the document each time rather than kept in the row, so
			// notifyDataSetChanged after a toggle is enough to update it.
			if(document.isLayoutOptionSelected(data.valueInt)) {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
			} else {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
			}
			viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));

			return row;
		}
	}

	public class EditDocumentLayoutOverviewFragmentEventReciever {
		@Subscribe
		public void onEventDocumentLayoutSelected(EditDocumentLayoutPagerFragment
				.EventDocumentLayoutSelected event) {
			// Only events from the pager opened for this flow are applied. The received document
			// replaces the local one, and the change is passed on to other listeners.
			if(event.getFlowId() == getFlowId()) {
				mSIDocument = event.getDocument();
				getAdapter().notifyDataSetChanged();
				notifyLayoutChanged();
			}
		}
	}

}
