package ch.ls.si.view.client.edit.addresses;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.EditListViewHolder;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.fragments.RemovableListFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SICountryService;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.addresses.manage.CreateAddressFragment;
import ch.ls.si.view.client.edit.addresses.manage.EditAddressFragment;
import ch.ls.si.view.client.edit.addresses.manage.UpdateAddressFragment;

import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Controller for list of addresses of a given client.
 *
 */
public final class ManageAddressesListFragment extends RemovableListFragment {

    /**
     * For debugging
     */
    private static final String TAG = ManageAddressesListFragment.class.getSimpleName();

    /**
     * owner client for the addreses
     */
    private Client mClient;

    /**
     * flow Id for the communication with other controllers
     */
    private int mProcessId;

    /**
     * Adapter for list rendering
     */
    private AddressOverviewAdapter mAdapter;

    /**
     * Getter for client
     *
     * @return Client
     */
    protected Client getClient() {
        return mClient;
    }

    /**
     * Factory method to create instance of the fragment
     *
     * @param client  the owner client for the addresses
     * @param flowId
     * @return
     * @throws WrongFragmentArgumentsException
     */
    public static ManageAddressesListFragment newInstance(Client client, int flowId) throws WrongFragmentArgumentsException {
        // Only the client is checked. Any flowId is accepted.
        if (client == null)
            throw new WrongFragmentArgumentsException("must pass bundle");

        final Bundle arguments = new Bundle();
        // The keys are the simple class names. onCreate and onSaveInstanceState read and write the
        // same keys, so either bundle restores the same way.
        arguments.putSerializable(Client.class.getSimpleName(), client);
        arguments.putInt(Integer.class.getSimpleName(), flowId);

        ManageAddressesListFragment newFragment = new ManageAddressesListFragment();
        newFragment.setArguments(arguments);

        return newFragment;
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    /**
     * Saves the client and the flow id
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match newInstance, because onCreate reads saved state and arguments with
        // one set of keys.
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putInt(Integer.class.getSimpleName(), mProcessId);

        super.onSaveInstanceState(outState);
    }

    /**
     * 'Fragment is beeing created
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so a client replaced by the event handlers after
        // creation survives recreation.
        if (savedInstanceState != null) {
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mProcessId = savedInstanceState.getInt(Integer.class.getSimpleName());
        } else {
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
            mProcessId = getArguments().getInt(Integer.class.getSimpleName());
        }

        addEventReciever(new EventReciever());

    }

    /**
     * Title for action bar
     *
     * @return
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.addresses);
    }

    /**
     * Listener for HomeActionClickedEvent
     *
     * @return
     */
    @Override
    public boolean onHomeActionClicked() {
        // Returning false leaves the home action unhandled here.
        return false;// nothing to do
    }


    /**
     * Resource for Empty list label
     *
     * @return
     */
    @Override
    protected int getNoItemsText() {
        return R.string.no_addresses_for_this_client;
    }

    /**
     * Adds new address for the client
     */
    @Override
    protected void onAddActionClicked() {
        try {
            // A new address starts with the environment's country already selected.
            SIAddress newAddress = new SIAddress();

            // setup new empty address with country initialized
            newAddress.setCountry(SICountryService.fromKey(AppEnvironment.getEnvironmentCountry().getKey()));

            // mProcessId is passed on so the child's events can be matched against this list's
            // flow.
            addFragment(CreateAddressFragment.newInstance(getClient(), newAddress, mProcessId));

        } catch (WrongFragmentArgumentsException e) {
            // On failure the error is only logged and no screen opens.
            Log.e(TAG, "WrongFragmentArgumentsException", e);
        }
    }

    /**
     * adapter for the data
     *
     * @return
     */
    @Override
    protected AddressOverviewAdapter getAdapter() {
        // The adapter is created lazily on first use and then reused.
        if (mAdapter == null) {
            mAdapter = new AddressOverviewAdapter();
        }
        return mAdapter;
    }

    /**
     * Row clicked
     *
     * @param o
     */
    @Override
    protected void onRowClicked(Object o) {
        // add new fragment for editing the address
        SIAddress address = (SIAddress) o;
        try {
            addFragment(UpdateAddressFragment.newInstance(getClient(), address, mProcessId));

        } catch (WrongFragmentArgumentsException e) {
            // On failure the exception is reported and no screen opens.
            Analytics.reportException(e);
        }

    }

    /**
     * delete the item from the list
     *
     * @param index
     */
    @Override
    protected void removeItem(int index) {
        // The address is removed from the client held here. The adapter is then notified, and
        // other screens in the flow are told through EventClientChanged.
        SIAddress adr = (SIAddress) mListView.getItemAtPosition(index);

        // remove the address from the client
        Client currentClient = getClient();
        currentClient.removeAddress(adr);

        // notify the adapter
        getAdapter().notifyDataSetChanged();

        // notify the client changed
        SimpleBus.getBus().post(new EventClientChanged(this, getClient(), mProcessId));
    }

    /**
     * Adapter implementation
     */
    private class AddressOverviewAdapter extends RemovableListAdapter {
        /**
         * buffer of the data
         */
        List<SIAddress> _items;


        /**
         * return how many items
         *
         * @return
         */
        @Override
        public int getCount() {
            // _items stays null until reloadData has run, so reloadData must come before getCount.
            return _items.size();
        }

        @Override
        protected void reloadData() {
            // Addresses are read from getClient() at reload time, so a client replaced by the
            // event handlers is used from the next reload on.
            _items = getClient().getAddresses();
            refrestBackground();
        }

        /**
         * return item at position.
         *
         * @param position
         * @return
         */
        @Override
        public SIAddress getItem(int position) {
            return _items.get(position);
        }

        /**
         * render particular addres item
         *
         * @param position
         * @param v
         */
        @Override
        protected void displayRow(int position, EditListViewHolder v) {
            super.displayRow(position, v);
            // get the i item
            SIAddress cell = getItem(position);

            // put the value into label
            v.txtLeftTitle.setText(cell.getAsText());
        }
    }

    /**
     * Reciever for events
     */
    private class EventReciever {
        /**
         * when an address is updated we recieve this event
         *
         * @param e Address updated
         */
        @Subscribe
        public void onEventAddressUpdated(EditAddressFragment.EventAddressUpdated e) {
            // Events from other flows are ignored.
            if (mProcessId == e.getFlowId()) {
                // The client carried by the event replaces the one held here, so later reloads and
                // saves see the updated address.
                mClient = e.client;
                getAdapter().notifyDataSetChanged();
                // The change is passed on to the rest of the flow, with this fragment as sender.
                SimpleBus.getBus().post(new EventClientChanged(ManageAddressesListFragment.this, mClient, mProcessId));
            }
        }

        /**
         * Listener for event
         *
         * @param e
         */
        @Subscribe
        public void onEventAddressCreated(EditAddressFragment.EventAddressCreated e) {
            // if the event is for this flowId
            if (mProcessId == e.getFlowId()) {
                // Unlike an update, a created address also takes this list out of edit mode.
                mClient = e.getClient();
                SimpleBus.getBus().post(new EventClientChanged(ManageAddressesListFragment.this, mClient, mProcessId));
                // reset the client to unedited mode
                isInEditMode(false);

                // refresh the ui
                getAdapter().notifyDataSetChanged();
            }
        }

    }

}
