/*
 * Lets the user pick the document's client contact from a checkbox list. newInstance requires a
 * document and a nonzero flow id and stores them as arguments. onCreate restores them from saved
 * state or the arguments, and onSaveInstanceState writes the same keys back. The adapter lists the
 * contacts of the document's client and ticks the one whose id equals the document's
 * client_contact_id. A tap stores the contact id on the document, redraws the list and posts an
 * event with the flow id and the document.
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
import ch.ls.si.model.SIContact;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.List;

public final class EditDocumentSelectClientContactOptionFragment extends OptionsFragment {

    private static final String TAG = EditDocumentSelectClientContactOptionFragment.class.getSimpleName();

    //********************************* constants ***********************************************************************

    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    //********************************* extras **************************************************************************
    private SIDocument mSIDocument;
    private int mFlowId;

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    public static EditDocumentSelectClientContactOptionFragment newInstance(final SIDocument document, final int flowId)
            throws FlowIdNotSetException, WrongFragmentArgumentsException {

        // A null document is refused here, since every row and the selection handler read from it.
        if (document == null)
            throw new WrongFragmentArgumentsException("must pass bundle");
        // Flow id 0 is refused; it equals Bundle.getInt's result for an absent key.
        if (flowId == 0)
            throw new FlowIdNotSetException("flow id not set");

        final Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putInt(KEY_FLOW_ID, flowId);

        EditDocumentSelectClientContactOptionFragment fragment;
        fragment = new EditDocumentSelectClientContactOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    //********************************* lifecycle ***********************************************************************

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // Lets onCreate take the current document and flow id from saved state instead of the
        // original arguments after recreation.
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
    public String getActionBarTitle() {
        return getString(R.string.edit_document_select_client_screen_actionbar_title);
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Lazily created by getAdapter and used directly by onRowSelected to redraw the list.
     */
    private BaseAdapter mAdapter;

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
        final SIContact contact = (SIContact) listView.getItemAtPosition(position);
        final SIDocument doc = getDocument();
        // Only the id is stored and no flags on the contacts change, so the tick comes purely from
        // this id when setupRow compares against it.
        doc.client_contact_id = contact.id;
        // Redraws so the tick moves to the tapped row.
        mAdapter.notifyDataSetChanged();
        // Posted after the id is set, so the event's document already holds the new contact.
        SimpleBus.getBus().post(new EventDocumentClientContactSelected());
    }

    /**
     * Inner event whose constructor copies the flow id and the document reference from the
     * enclosing fragment when it is created.
     */
    public class EventDocumentClientContactSelected extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventDocumentClientContactSelected() {
            super(EditDocumentSelectClientContactOptionFragment.this);
            flowId = EditDocumentSelectClientContactOptionFragment.this.getFlowId();
            document = EditDocumentSelectClientContactOptionFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    private class AddressesOptionsAdapter extends OptionsFragment.OptionsAdapter {

        private List<SIContact> _contacts;

        private AddressesOptionsAdapter() {
            super(EditDocumentSelectClientContactOptionFragment.this.getActivity());
            // Takes the contact list from the document's client_id field once, when the adapter is
            // built; getCount and getItem read that list.
            _contacts = getDocument().client_id.getContacts();
        }

        @Override
        public int getCount() {
            return _contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return _contacts.get(position);
        }

        @Override protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
            final SIContact option = (SIContact) item;
            // The row text is the contact's username.
            String txt = option.username();
            viewHolder.label.setText(txt);
            // Example: a client_contact_id of 12 ticks the contact with id 12; every other row is
            // unchecked.
            if (option.getId() == getDocument().client_contact_id)
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            else
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }
}
