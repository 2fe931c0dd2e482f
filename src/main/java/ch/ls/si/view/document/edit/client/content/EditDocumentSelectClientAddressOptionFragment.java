/*
 * Lets the user pick which of the document's client addresses the document uses, shown as a
 * checkbox list. newInstance packs the document and a nonzero flow id into the arguments. onCreate
 * reads them back, taking them from saved state after recreation, and onSaveInstanceState writes
 * the same keys. The adapter lists the addresses of the document's client and ticks the one the
 * document reports as its primary client address. Selecting a row updates the document in place,
 * re-marks the primary flags, redraws the list and posts an event carrying the flow id and the
 * same document object.
 */
package ch.ls.si.view.document.edit.client.content;

import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.AddressNotSetException;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;
import java.util.List;

public final class EditDocumentSelectClientAddressOptionFragment extends OptionsFragment {

    private static final String TAG = EditDocumentSelectClientAddressOptionFragment.class.getSimpleName();

    //********************************* constants ***********************************************************************

    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    /**
     * The same key names serve the arguments and the saved state, so onCreate reads either source
     * the same way.
     */
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    //********************************* extras **************************************************************************
    private SIDocument mSIDocument;
    private int mFlowId;
    /**
     * Created lazily by getAdapter; onRowSelected calls notifyDataSetChanged on this field
     * directly.
     */
    private BaseAdapter mAdapter;

    @Override
    public String getActionBarTitle() {
        return getString(R.string.addresses);
    }

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    //********************************* lifecycle ***********************************************************************
    public static EditDocumentSelectClientAddressOptionFragment newInstance(final SIDocument document, final int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        // A null document is refused up front, since the adapter and the selection handler both
        // dereference it.
        if (document == null)
            throw new WrongFragmentArgumentsException("must pass bundle");
        // Flow id 0 is refused; 0 is also what Bundle.getInt returns for a missing key, so a
        // stored 0 could not be told apart from no id.
        if (flowId == 0)
            throw new FlowIdNotSetException("flow id must be set when selecting client address");

        final Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putInt(KEY_FLOW_ID, flowId);

        EditDocumentSelectClientAddressOptionFragment fragment;
        fragment = new EditDocumentSelectClientAddressOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // Lets onCreate restore the current document and flow id from saved state instead of
        // reading the arguments after recreation.
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments whenever it is present.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new AddressesOptionsAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        final SIAddress address = (SIAddress) listView.getItemAtPosition(position);
        final SIDocument doc = getDocument();
        doc.client_address_id = address.getId();
        // Sets primary only on the entry that is the very same object as the tapped address
        // (reference comparison, not equals), and false on all others. Example: tapping the second
        // of three addresses leaves the flags false, true, false, provided this list holds the
        // same objects the adapter shows.
        for (int i = 0; i < doc.client_id.addresses.size(); i++) {
            final SIAddress adr = doc.client_id.addresses.get(i);
            adr.primary = getDocument().client_id.addresses.get(i) == address;
        }
        // Redraws the rows so the checkmarks follow the new selection.
        mAdapter.notifyDataSetChanged();
        // The event is built after the document is updated, so listeners see the new address id.
        SimpleBus.getBus().post(new EventDocumentClientAddressSelected());
    }


    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Inner, non-static event: its constructor reads the flow id and the document from the
     * enclosing fragment at creation time. The document is held by reference, so later edits to it
     * show through the event.
     */
    public class EventDocumentClientAddressSelected extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventDocumentClientAddressSelected() {
            super(EditDocumentSelectClientAddressOptionFragment.this);
            flowId = EditDocumentSelectClientAddressOptionFragment.this.getFlowId();
            document = EditDocumentSelectClientAddressOptionFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    private class AddressesOptionsAdapter extends OptionsFragment.OptionsAdapter {

        private List<SIAddress> _addresses;

        private AddressesOptionsAdapter() {
            super(EditDocumentSelectClientAddressOptionFragment.this.getActivity());

            final SIDocument doc = getDocument();
            // A document without a client yields an empty list, so the screen shows no rows
            // instead of failing.
            try {
                final Client cli = doc.getClient();
                _addresses = cli.getAddresses();
            } catch (ClientNotSetException e) {
                _addresses = new ArrayList<SIAddress>();
            }
        }

        @Override
        public int getCount() {
            // A null list from getAddresses also counts as zero rows.
            return _addresses == null ? 0 : _addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return _addresses.get(position);
        }

        @Override
        protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
            final SIAddress address = (SIAddress) item;
            viewHolder.label.setText(address.getAsText());
            try {
                // The tick goes on the row whose id matches the document's primary client address.
                // Example: a primary id of 7 ticks the row for address 7 and leaves every other
                // row unchecked.
                SIAddress selected = getDocument().getClientPrimaryAddress();
                if (address.getId() == (selected.getId()))
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
                else
                    setImageResourceUnchecked(viewHolder);
            } catch (AddressNotSetException e) {
                // When the document has no primary address set, every row is shown unchecked.
                setImageResourceUnchecked(viewHolder);
            }
        }

        private void setImageResourceUnchecked(OptionsViewHolder viewHolder) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }
}
