/*
 * Lists the contacts of a client, opens a create or update screen for them, and removes contacts
 * on request. The client and process id arrive through the arguments, are saved and restored under
 * the same keys, and the process id is passed to both child screens and to the change event this
 * fragment posts. The adapter rereads the contact array from the client on each data-set change,
 * so a removal or a swapped client only needs a notify call. A bus subscriber registered in
 * onCreate replaces the held client when an EventClientChanged with the same process id arrives,
 * which keeps the list in step with edits made on the child screens.
 */
package ch.ls.si.view.client.edit.contacts;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.EditListViewHolder;
import ch.ls.core.fragments.RemovableListFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIContact;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.contacts.manage.CreateContactFragment;
import ch.ls.si.view.client.edit.contacts.manage.UpdateContactFragment;

import com.squareup.otto.Subscribe;

public final class ManageContactsListFragment extends RemovableListFragment {
    private static final String TAG = ManageContactsListFragment.class.getSimpleName();

    // Member variables
    private ContactsOverviewAdapter mAdapter;
    /**
     * Changed in place by removeItem and replaced by the event receiver, so the adapter must
     * always read contacts through getClient.
     */
    private Client mClient;

    /**
     * Compared with each event's session id so that only changes for this process update the list.
     */
    private int mProcessId;

    /**
     * Instantiieren Sie die Fragment mit den notwendigen Argumenten innerhalb vom supplied Bundle.
     *
     * @param client    client whose contacts are managed, must not be null
     * @param processId id of the process the client changes are posted for
     * @throws WrongFragmentArgumentsException if no client is passed
     */
    public static ManageContactsListFragment newInstance(final Client client, final int processId) throws WrongFragmentArgumentsException {
        if (client == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        Bundle bundle = new Bundle();
        // Bundle keys come from class names, so the client is stored under "Client" and the
        // process id under "Integer"; onSaveInstanceState and onCreate use the same expressions.
        bundle.putSerializable(Client.class.getSimpleName(), client);
        bundle.putInt(Integer.class.getSimpleName(), processId);

        ManageContactsListFragment fragment = new ManageContactsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putInt(Integer.class.getSimpleName(), mProcessId);
        super.onSaveInstanceState(outState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // Saved state wins over the arguments, because it holds the client as it was after
        // removals and received events.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
            mClient = (Client) bundle.getSerializable(Client.class.getSimpleName());
            mProcessId = bundle.getInt(Integer.class.getSimpleName());
        } else {
            bundle = getArguments();
            mClient = (Client) bundle.getSerializable(Client.class.getSimpleName());
            mProcessId = bundle.getInt(Integer.class.getSimpleName());
        }
        // Subscribe event reciever
        addEventReciever(new EventReciever());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.contacts);
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    @Override
    public boolean onHomeActionClicked() {
        return false;
    }

    protected Client getClient() {
        return mClient;
    }

    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ContactsOverviewAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onRowClicked(Object object) {
        try {
            // DEactivate edit mode
            isInEditMode(false);
            SIContact cell = (SIContact) object;
            addFragment(UpdateContactFragment.newInstance(getClient(), cell, mProcessId));
        } catch (WrongFragmentArgumentsException e) {
            Log.e(TAG, "WrongFragmentArgumentsException", e);
        }
    }

    @Override
    protected void removeItem(int position) {
        // The item is taken from the list view rather than the adapter's array, so the position
        // must be a list view position.
        Object cell = mListView.getItemAtPosition(position);
        Client client = getClient();
        client.removeContact((SIContact) cell);
        // The adapter's override rereads the client's contacts before redrawing, so the removed
        // contact disappears from the array as well.
        getAdapter().notifyDataSetChanged();
        // Other screens in the same process learn of the removal through this event and its
        // process id.
        SimpleBus.getBus().post(new EventClientChanged(this, getClient(), mProcessId));
    }

    @Override
    protected int getNoItemsText() {
        return R.string.no_contacts;
    }

    @Override
    protected void onAddActionClicked() {
        // A new empty contact is handed to the create screen, which receives the same client and
        // process id as the update screen.
        SIContact cont = new SIContact();
        try {
            addFragment(CreateContactFragment.newInstance(getClient(), cont, mProcessId));
        } catch (WrongFragmentArgumentsException e) {
            Log.e(TAG, "WrongFragmentArgumentsException", e);
        }
    }

    /**
     * ListAdapter implementation for Contacts listView.
     */
    private class ContactsOverviewAdapter extends RemovableListAdapter {
        /**
         * Filled only by reloadData; getCount and getItem read it directly, so it must be loaded
         * before the list first asks for rows.
         */
        SIContact[] _items;

        public int getCount() {
            return _items.length;
        }

        @Override
        public void notifyDataSetChanged() {
            // The array is reloaded before the base class is notified, so the redraw already sees
            // the new contact count.
            reloadData();
            super.notifyDataSetChanged();
        }

        @Override
        protected void reloadData() {
            Client client = getClient();
            // Contacts for which the client reports a default value are left out, so they never
            // appear as rows or can be removed here.
            _items = client.getContactsWithoutDefaultValue();
            refrestBackground();
        }

        @Override
        public SIContact getItem(int position) {
            return _items[position];
        }

        /**
         * Method sets the contact's user name as row title after the base row setup.
         *
         * @param position   row position
         * @param viewHolder holder of the row views
         */
        @Override
        protected void displayRow(int position, EditListViewHolder viewHolder) {
            // The base row setup runs first, and then its title is overwritten with the contact's
            // user name.
            super.displayRow(position, viewHolder);
            SIContact cell = getItem(position);
            viewHolder.txtLeftTitle.setText(cell.username());
        }
    }

    private class EventReciever {
        @Subscribe
        public void onEventContactCreated(EventClientChanged event) {
            // Events from other processes are ignored; for a matching one the received client
            // replaces the held one, and notifyDataSetChanged rereads its contacts.
            if (mProcessId == event.getSessionId()) {
                mClient  = event.getClient();
                getAdapter().notifyDataSetChanged();
            }
        }
    }
}
