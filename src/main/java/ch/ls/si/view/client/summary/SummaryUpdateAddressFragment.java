/*
 * Adds a delete action to the address edit screen. Deleting removes the shown address from the
 * client and saves the whole client through a ClientService created on first use. When the service
 * reports the upload, the fragment posts an address-changed event with that address and the flow
 * id, hides progress and leaves the screen. Every other ClientService callback is left empty.
 */
package ch.ls.si.view.client.summary;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ch.dorroria.basecore.R;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.controller.events.EventClientAddressChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.addresses.manage.UpdateAddressFragment;

import java.util.ArrayList;

public class SummaryUpdateAddressFragment extends UpdateAddressFragment
        implements ClientService.ClientServicable {

    public static SummaryUpdateAddressFragment newInstance(Client client,
                                                           SIAddress address, int processId) throws WrongFragmentArgumentsException {
        SummaryUpdateAddressFragment fragment =
                new SummaryUpdateAddressFragment();
        // setupBundle is where WrongFragmentArgumentsException can come from.
        setupBundle(client, address, processId, fragment);
        return fragment;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int i = item.getItemId();
        // Only the delete item is handled here; any other item goes to the superclass, and its
        // result is returned.
        if (i == R.id.action_delete) {
            onDeleteActionMenuClicked();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    private void onDeleteActionMenuClicked() {
        Client client = getClient();
        // With no client, nothing is removed or saved and no progress is shown.
        if (client == null)
            return;

        // Order of steps: save the inputs, remove the address, then save the client; progress
        // stays visible until onClientUploaded hides it.
        showProgress(true);
        saveInputValues();
        client.removeAddress(getAddress());

        ClientService service = getService();
        service.startRequestSaveClient(getClient());
    }
    private ClientService mService;
    /**
     * Built once per instance with this fragment as delegate, so the save result arrives in
     * onClientUploaded.
     */
    private ClientService getService() {
        if(mService == null){
            mService = ClientService.createForDelegate(this, getActivity());
        }
        return mService;
    }
    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {
    }
    @Override
    public void onClientUploaded(Client client) {
        // Listeners get the address that was just removed, together with this screen's flow id.
        getBus().post(new EventClientAddressChanged(this, getAddress(), getFlowId()));
        showProgress(false);
        popBackStack();
    }
    @Override
    public void onDefaultClientFetched(Client item) {

    }
    @Override
    public void onClientFetched(Client client) {

    }
    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cus) {

    }
    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {

    }
    @Override
    public void onClientDeleted(Client client) {

    }
    @Override
    public void onClientCreated(Client cli) {

    }
}
