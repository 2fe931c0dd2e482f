package ch.ls.si.view.client.edit.addresses.manage;

import ch.dorroria.basecore.R;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

/**
 * Crate new address for a client
 */
public class CreateAddressFragment extends EditAddressFragment {
    /**
     * Creates new instance of the Fragment. We use factory method instead of constructor to be able to verify the arguments.
     * @param client
     * @param address
     * @param flowId
     * @return
     * @throws WrongFragmentArgumentsException
     */
    public static CreateAddressFragment newInstance(Client client, SIAddress address, int flowId) throws WrongFragmentArgumentsException {
        CreateAddressFragment fragment = new CreateAddressFragment();

        // setup the bundle
        setupBundle(client, address, flowId, fragment);

        // return the fragment
        return fragment;
    }

    @Override
    protected void notifyAddressChanged() {
        // The address is added before the event is posted, so the event's client already contains
        // it.
        getClient().addAddress(getAddress());
        getBus().post(new EventAddressCreated(getClient(), getAddress(), getFlowId()));
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_address_screen_actionbar_title);
    }

    /**
     * When creating this action bar is always in edit mode
     * @return
     */
    @Override
    public boolean isInEditMode() {
        // Always true, so onCreateOptionsMenu always shows the save button while creating.
        return true;
    }
}
