/*
 * Edits an existing offer held as the clone built in newInstance. On view creation it fetches the
 * full document when incomplete; that callback then fetches the full client if needed. Otherwise
 * the client is fetched directly when incomplete. Saving sends an update request.
 * onDocumentCreatedResponse posts EventOfferUpdated and EventDocumentModified, hides progress and
 * pops the screen. Client upload and fetch callbacks store the client on the offer and refresh the
 * view.
 */
package ch.ls.si.view.document.edit.document.offer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.Offer;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.utilities.exceptions.WrongPathParamsException;
import ch.ls.si.view.document.edit.client.EditDocumentUpdateClientFragment;

import java.util.ArrayList;

public final class UpdateOfferFragment extends EditOfferFragment implements ClientService.ClientServicable {

    public UpdateOfferFragment() {
    }

    @Override
    public String getActionBarTitle() {
        // The action bar shows the offer's own title instead of a fixed string.
        return getDocument().getTitle();
    }

    @Override
    protected void onClientClicked() {
        try {
            addFragment(EditDocumentUpdateClientFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    protected int getWaitForResponseString() {
        return R.string.edit_document_updating_values;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the document is incomplete, the client check waits for onDocumentUpdatedToComplete,
        // because the full document may bring its own client.
        if (!getDocument().isComplete()) {
            showProgress(true);
            getDocumentService().startRequestFullDocument(getDocument(), true);
        } else {
            try {
                if (!getDocument().getClient().isComplete()) {
                    showProgress(true);
                    getClientService().startRequestFullClient(getDocument().getClient());
                }
            } catch (ClientNotSetException e) {
                Analytics.reportException(e);
            }
        }
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document) {
        // The super call reaches EditOfferFragment's empty handler.
        super.onDocumentUpdatedToComplete(document);
        try{
            // When a client fetch starts, progress stays visible until onClientFetched hides it;
            // otherwise it is hidden here.
            if (!getDocument().getClient().isComplete()) {
                getClientService().startRequestFullClient(document.getClient());
            } else {
                showProgress(false);
            }
            refreshUI();
        } catch (ClientNotSetException e) {
            showProgress(false);
            Analytics.reportException(e);
        }
    }

    @Override
    protected void startRequestSave() {
        try {
            // Progress is shown before the request, so the catch can hide it again when building
            // the request fails with WrongPathParamsException.
            showProgress(true);
            getDocumentService().startRequestUpdateDocument(getDocument());
        } catch (WrongPathParamsException e) {
            showProgress(false);
            Analytics.reportException(e);
            showToast(R.string.something_went_wrong);
        }
    }

    public static UpdateOfferFragment newInstance(Offer doc, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        UpdateOfferFragment fragment = new UpdateOfferFragment();
        setupArgs(doc.clone(), flowId, fragment);
        return fragment;
    }

    public ClientService getClientService() {
        if (mClientService == null)
            mClientService = ClientService.createForDelegate(this, getActivity());
        return mClientService;
    }

    private ClientService mClientService;

    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {

    }

    @Override
    public void onDocumentCreatedResponse(SIDocument def) {
        // The two events are posted before the screen is popped, so EventOfferUpdated still
        // captures this fragment's flow id and offer.
        super.onDocumentCreatedResponse(def);
        getBus().post(new EventOfferUpdated());
        getBus().post(new EventDocumentModified());
        showProgress(false);
        popBackStack();
    }

    @Override
    protected void refreshUI(SIDocument document) {
        super.refreshUI(document);
        // Any refresh with a given document, such as the accept-online event from
        // EditOfferFragment, forces edit mode on.
        if (!isInEditMode())
            isInEditMode(true);
    }

    @Override
    public void onClientUploaded(Client client) {
        // The uploaded client replaces the offer's client, and the view is refreshed to show it.
        getDocument().setClient(client);
        refreshUI();
    }

    @Override
    public void onDefaultClientFetched(ch.ls.si.model.Client item) {

    }

    @Override
    public void onClientFetched(Client client) {
        getDocument().setClient(client);
        // Hides the progress that was started in onViewCreated or left shown by
        // onDocumentUpdatedToComplete.
        showProgress(false);
        refreshUI();
    }

    @Override
    public void onClientCreated(Client cli) {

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

    /**
     * Inner, not static: the constructor reads the flow id and current offer from the enclosing
     * fragment at the moment it is posted.
     */
    public class EventOfferUpdated extends EventBase{

        private final int flowId;
        private final Offer offer;

        public EventOfferUpdated() {
            super(UpdateOfferFragment.this);
            this.flowId = UpdateOfferFragment.this.getFlowId();
            this.offer = UpdateOfferFragment.this.getDocument();
        }

        public Offer getOffer(){
            return offer;
        }
    }
}
