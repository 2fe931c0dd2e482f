/*
 * Specializes the client editor for creating a new client. On a fresh start it shows progress and
 * asks the client service for a default client, then fills and unlocks the form when that client
 * arrives. On save it shows progress and asks the service to create the client. When the creation
 * callback comes back, it hides progress and pops itself off the back stack. Edit mode is always
 * on, so the save item is always in the menu, and change notifications go out on the bus as
 * EventClientCreated.
 */
package ch.ls.si.view.client.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public class CreateClientFragment extends EditClientFragment {

    /**
     * A null client makes setupBundle throw before the fragment is returned. processId becomes the
     * flow id that incoming bus events must match.
     */
    public static CreateClientFragment newInstance(Client client, int processId) throws WrongFragmentArgumentsException {
        CreateClientFragment createAddressFragment = new CreateClientFragment();
        EditClientFragment.setupBundle(client, processId, createAddressFragment);
        return createAddressFragment;
    }

    @Override
    protected void notifyClientChanged() {
        // Carries the current client and flow id, so listeners can tell which creation flow
        // finished.
        getBus().post(new EventClientCreated(getClient(), getFlowId()));
    }

    @Override
    public void onClientCreated(Client cli) {
        showProgress(false);
        popBackStack();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_client_screen_actionbar_title);
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    protected void setupUI(View view) {
        super.setupUI(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a first start requests the default client. After recreation, onCreate has already
        // restored the client from saved state, so only editing needs turning back on.
        if (savedInstanceState == null) {
            showProgress(true);
            getService().startRequestDefaultClient(getClient());
        } else {
            UIHandler.enableAllEditTexts(getView());
        }
    }

    @Override
    public void onDefaultClientFetched(Client item) {
        // The service's default client replaces the argument client. The whole form is redrawn
        // from it before the edit texts are enabled and progress is hidden.
        setClient(item);
        refreshUI();
        UIHandler.enableAllEditTexts(getView());
        showProgress(false);
    }

    @Override
    protected void startRequestSave() {
        showProgress(true);
        getService().startRequestCreateClient(getClient());
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /////////////////////////////////////////////////////////////////
    // INNER
    /////////////////////////////////////////////////////////////////
    public static class EventClientCreated {
        private final Client client;
        private final int flowId;

        public EventClientCreated(Client client, int flowId) {
            this.client = client;
            this.flowId = flowId;
        }

        public Client getClient() {
            return client;
        }

        public int getFlowId() {
            return flowId;
        }
    }
}
