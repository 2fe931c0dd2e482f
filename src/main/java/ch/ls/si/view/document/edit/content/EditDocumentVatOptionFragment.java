/*
 * Shows each VatIncluded value as a row with a checkbox and writes the chosen value onto a
 * document being edited in a flow. The document and a non-zero flow id come in through newInstance
 * and are kept across recreation through onSaveInstanceState and onCreate. getAdapter creates the
 * adapter the first time it is called. Each row is checked when its value matches the document's.
 * onRowSelected stores the value, redraws the rows and posts EventDocumentVatChanged on SimpleBus.
 */
package ch.ls.si.view.document.edit.content;

import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

/**
 * Allows to edit the option "vat included" for a {@link SIDocument}
 * @see OptionsFragment
 */
public final class EditDocumentVatOptionFragment extends OptionsFragment {

	/**
	* tag to identify the fragment
	*/
	private static final String TAG = EditDocumentVatOptionFragment.class.getSimpleName();

	/**
	* the {@link Bundle} key used to send the document to the fragment.
	*/
	private static final String KEY_DOCUMENT = "KEY_DOCUMENT";

	/**
	 * Bundle key for the flow id in both the arguments and the saved state.
	 */
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

	/**
	* the document we edit from where this fragment was launched
	*/
	private SIDocument mSIDocument;

	/**
	 * Read by the adapter rows, the row handler and the event, all of which need the document that
	 * onCreate restored.
	 */
	protected SIDocument getDocument() {
		return this.mSIDocument;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, which is why the data
	 * travels in the arguments Bundle.
	 */
	public EditDocumentVatOptionFragment() {
		super();
	}

	@SuppressWarnings("unused")
	public static EditDocumentVatOptionFragment newInstance(
			SIDocument document,
			int flowId) throws
			WrongFragmentArgumentsException,
			FlowIdNotSetException {

		// A null document or a flow id of 0 is refused, so every fragment created here carries
		// both values.
		if (document == null) throw new WrongFragmentArgumentsException("must pass bundle");
		if (flowId == 0) throw new FlowIdNotSetException("flow id must be set");

		Bundle b = new Bundle();
		b.putSerializable(KEY_DOCUMENT, document);
		b.putInt(KEY_FLOW_ID, flowId);
		EditDocumentVatOptionFragment fragment = new EditDocumentVatOptionFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_DOCUMENT, this.mSIDocument);
		// Same keys as the arguments, so onCreate can restore from either source.
		outState.putInt(KEY_FLOW_ID, getFlowId());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved state is used and the arguments are ignored.
		if (savedInstanceState != null) {
			this.mSIDocument = (SIDocument)savedInstanceState.getSerializable(KEY_DOCUMENT);
			this.mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		}
		else {
			this.mSIDocument = (SIDocument)getArguments().getSerializable(KEY_DOCUMENT);
			this.mFlowId = getArguments().getInt(KEY_FLOW_ID);
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.vat);
	}

	/**
	 * flow id for this screen
	 */
	private int mFlowId;

	public int getFlowId() {
		return this.mFlowId;
	}

	/**
	 * Created on first use by getAdapter. onRowSelected reads the field directly, so getAdapter
	 * must already have run when a row is selected.
	 */
	private BaseAdapter mAdapter;

	@Override
	protected BaseAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new VatIncludedOptionsAdapter();
		}
		return mAdapter;
	}

	@Override
	protected void onRowSelected(int position) {
		Log.v(TAG, "onRowSelected");
		// The list item is the VatIncluded constant the adapter returned from getItem for that
		// position.
		VatIncluded vatIncluded = (VatIncluded)listView.getItemAtPosition(position);
		// The document field is only written when the value differs, but the refresh and the event
		// happen either way, so picking the already checked row still notifies listeners.
		if (getDocument().getVatIncluded() != vatIncluded) {
			getDocument().vat_included = vatIncluded;
		}
		// Redrawing the rows makes setupRow move the checkmark to the newly stored value.
		mAdapter.notifyDataSetChanged();
		SimpleBus.getBus().post(new EventDocumentVatChanged());
	}

	public class EventDocumentVatChanged extends EventBase {

		private final int flowId;
		public int getFlowId() {
			return this.flowId;
		}

		private final SIDocument document;
		public SIDocument getDocument() {
			return this.document;
		}

		public EventDocumentVatChanged() {
			super(EditDocumentVatOptionFragment.this);
			this.flowId = EditDocumentVatOptionFragment.this.getFlowId();
			this.document = EditDocumentVatOptionFragment.this.getDocument();
		}
	}

	private class VatIncludedOptionsAdapter extends OptionsAdapter {

		/**
		 * One row per VatIncluded constant, in declaration order, so position maps straight to the
		 * constant.
		 */
		private VatIncluded[] _vatOptions = VatIncluded.values();

		private VatIncludedOptionsAdapter() {
			// getActivity is called here, so the adapter must be built while the fragment is
			// attached.
			super (getActivity());
		}

		@Override
		public int getCount() {
			return _vatOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return _vatOptions[position];
		}

		@Override
		protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
			final VatIncluded option = (VatIncluded)item;
			final String txt = option.getTitle(getActivity());
			viewHolder.label.setText(txt);
			// Enum constants are compared by identity, so exactly one row is checked when the
			// document holds one of the values and none when it holds null.
			if (option == getDocument().getVatIncluded()) {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
			}
			else {
				viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
			}
		}
	}

}
