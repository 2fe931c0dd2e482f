/*
 * Creates a new offer as a copy of an existing one. newInstance clones the given offer and clears
 * the clone's number. onViewCreated then either fetches the full document or requests a default
 * document, and separately fetches the full client when it is incomplete. When the full document
 * arrives, its identifying fields are cleared and a default document is requested. Only that
 * default's number is copied into the copy, after which editing is enabled. Saving goes through
 * the create request inherited from CreateOfferFragment.
 */
package ch.ls.si.view.document.edit.document.offer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.Offer;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

public final class CreateDuplicatedOfferFragment extends CreateOfferFragment implements ClientService.ClientServicable {

    public CreateDuplicatedOfferFragment() {
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.new_offer);
    }

    public static CreateDuplicatedOfferFragment newInstance(Offer offer, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        CreateDuplicatedOfferFragment fragment = new CreateDuplicatedOfferFragment();
        // The number is cleared on the clone rather than on the passed offer, so the copy starts
        // without a number and later gets a fresh one from a default document.
        SIDocument clone = offer.clone();
        clone.setNumber(null);
        setupArgs(clone, flowId, fragment);
        return fragment;
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document) {
        document.setId(0);
        document.setNumber(null);
        document.setStatus(null);
        refreshUI();
        showProgress(true);
        getDocumentService().startRequestDefaultDocument();
        isRunning(false);
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument document) {
        // Only the number is taken from the default document; all other fields of the copy are
        // kept.
        SIDocument oldDoc = getDocument();
        oldDoc.setNumber(document.getNumber());
        refreshUI();
        // Edit texts are enabled only once the new number has arrived.
        UIHandler.enableAllEditTexts(getView());
        showProgress(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two document branches are exclusive. An incomplete copy gets a full fetch, whose
        // callback requests the default itself. A complete copy with an empty number requests the
        // default directly.
        if (!getDocument().isComplete()) {
            isRunning(true);
            showProgress(true);
            getDocumentService().startRequestFullDocument(getDocument(), true);
        } else if (StringHandler.isEmptyString(getDocument().getNumber())) {
            isRunning(true);
            showProgress(true);
            getDocumentService().startRequestDefaultDocument();
        }
        try {
            // Runs independently of the document branch, so a client fetch and a document fetch
            // can be in flight at the same time.
            if (!getDocument().getClient().isComplete()) {
                isRunning(true);
                showProgress(true);
                getClientService().startRequestFullClient(getDocument().getClient());
            }
        } catch (ClientNotSetException e) {
        }
    }

    /**
     * Created lazily on first use, with this fragment as delegate and the current activity.
     */
    public ClientService getClientService() {
        if (mClientService == null)
            mClientService = ClientService.createForDelegate(this, getActivity());
        return mClientService;
    }

    private ClientService mClientService;

    /**
     * Message toasted by onClick while isRunning is true.
     */
    protected int getWaitForResponseString() {
        return R.string.edit_document_updating_values;
    }

    /**
     * Only startRequestFullClient is called by this fragment, so the remaining client callbacks
     * are left empty.
     */
    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {

    }

    @Override
    public void onClientUploaded(Client client) {

    }

    @Override
    public void onDefaultClientFetched(ch.ls.si.model.Client item) {

    }

    @Override
    public void onClientFetched(Client client) {
        getDocument().setClient(client);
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
}
