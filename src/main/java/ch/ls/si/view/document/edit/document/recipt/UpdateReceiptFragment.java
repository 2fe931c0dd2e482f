package ch.ls.si.view.document.edit.document.recipt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.utilities.exceptions.WrongPathParamsException;
import ch.ls.si.view.document.edit.client.EditDocumentUpdateClientFragment;

import java.util.ArrayList;

/**
 * A fragment subclass to handle editing of an existing {@link Receipt}.
 * Use the {@link UpdateReceiptFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public final class UpdateReceiptFragment extends EditReciptFragment implements ClientService.ClientServicable {

    @Override
    public String getActionBarTitle() { return getDocument().getTitle(); }

    @Override
    protected void onClientClicked() {
        try {
            addFragment(EditDocumentUpdateClientFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For an incomplete receipt the client check waits for onDocumentUpdatedToComplete, so it
        // runs on the full data.
        if (!getDocument().isComplete()) getDocumentService().startRequestFullDocument(getDocument(), true);
        else
            try {
                // A receipt without a client is reported to analytics and the screen stays open.
                if (!getDocument().getClient().isComplete())
                    getClientService().startRequestFullClient(getDocument().getClient());
            } catch (ClientNotSetException e) {Analytics.reportException(e);}
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document) {
        super.onDocumentUpdatedToComplete(document);
        // refreshUI is skipped when the client lookup throws ClientNotSetException.
        try {
            if (!getDocument().getClient().isComplete())
                getClientService().startRequestFullClient(document.getClient());
            refreshUI();
        } catch (ClientNotSetException e) { Analytics.reportException(e); }
    }

    @Override
    protected void startRequestSave() {
        try {
            // On WrongPathParamsException no request is sent. The error is reported and a generic
            // toast is shown.
            getDocumentService().startRequestUpdateDocument(getDocument());
        } catch (WrongPathParamsException e) {
            Analytics.reportException(e);
            showToast(R.string.something_went_wrong);
        }
    }

    /**
     * Initialize this fragment with a given {@link Receipt}
     *
     * @param doc  {@link Receipt} to be edited.
     * @param flowId current flow ID
     * @return fragment to handle editing of a {@link Receipt}
     * @throws FlowIdNotSetException if flow ID is not set
     * @throws WrongFragmentArgumentsException if doc is not an instance of {@link Receipt}
     */
    public static UpdateReceiptFragment newInstance(SIDocument doc, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        // Null or non-Receipt documents throw here. Unlike the duplicate flow, the clone keeps its
        // number and ID.
        if (!(doc instanceof Receipt)) throw new WrongFragmentArgumentsException("document must be recipt");
        // initialize the fragment
        UpdateReceiptFragment fragment = new UpdateReceiptFragment();
        setupArgs(doc.clone(), flowId, fragment);
        return fragment;
    }

    // -----------------------------------------------
    // CLIENT SERVICE
    // -----------------------------------------------

    private ClientService mClientService;

    public ClientService getClientService() {
        if (mClientService == null) mClientService = ClientService.createForDelegate(this, getActivity());
        return mClientService;
    }

    /** Clients' list was updated. */
    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {/* unused */}

    // -----------------------------------------------
    // DOCUMENT SERVICE
    // -----------------------------------------------

    public class EventReciptUpdated extends EventBase {

        private final int flowId;
        private final Receipt invoice;

        public
        Receipt getInvoice() { return invoice; }

        public EventReciptUpdated() {
            super(UpdateReceiptFragment.this);
            // The flow ID and document are read when the event is constructed, so the event holds
            // the state from that moment.
            this.flowId = UpdateReceiptFragment.this.getFlowId();
            this.invoice = UpdateReceiptFragment.this.getDocument();
        }
    }
    @Override
    public void onDocumentCreatedResponse(SIDocument def) {
        // The event is built before popBackStack, while getFlowId and getDocument still refer to
        // this screen.
        super.onDocumentCreatedResponse(def);
        // Receipt was updated; post event
        getBus().post(new EventReciptUpdated());
        getBus().post(new EventDocumentModified());
        popBackStack();
    }

    @Override
    protected void refreshUI(SIDocument document) {
        super.refreshUI(document);
        // keep the form in edit mode
        if (!isInEditMode()) isInEditMode(true);
    }

    /* CLIENT SERVICE */
    // When a new client is uploaded, set it to the current document and refresh UI.
    @Override
    public void onClientUploaded(Client client) {
        // The uploaded client replaces the current one, and the UI is redrawn to show it.
        getDocument().setClient(client);
        refreshUI();
    }

    // Unused
    @Override
    public void onDefaultClientFetched(Client item) {
        /* unused */
    }

    // Client was fetched: update client
    @Override
    public void onClientFetched(Client client) {
        // The full client replaces the partial one, and the UI is redrawn with its data.
        getDocument().setClient(client);
        refreshUI();
    }

    @Override
    public void onClientCreated(Client cli) {
        /* unused */
    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cus) {
        /* unused */
    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {
        /* unused */
    }

    @Override
    public void onClientDeleted(Client cli) {
        /* to be implemented */
    }
}
