/*
 * Creates a confirmation as a copy of an existing one: newInstance clears the copy's number, so a
 * new number must be fetched. When the view is created, an incomplete copy is first completed
 * through the full-document request, whose callback clears id, number and status and then requests
 * a default document only for its number; a complete copy without a number requests the default
 * document directly. An incomplete client is fetched at the same time through a ClientService
 * built on first use. onDefaultDocumentFetched always clears the running flag and progress;
 * onClientFetched clears them only when a number is already set.
 */
package ch.ls.si.view.document.edit.document.confirmation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

public final class CreateDuplicatedConfirmationFragment extends CreateConfirmationFragment implements ClientService.ClientServicable {

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_confirmation_actionbar_title);
    }

    public static CreateDuplicatedConfirmationFragment newInstance(Confirmation document, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        final CreateDuplicatedConfirmationFragment fragment = new CreateDuplicatedConfirmationFragment();
        final SIDocument copy = document.clone();
        // With the number cleared, onViewCreated sees an empty number on a complete copy and asks
        // for a default document to obtain a fresh one.
        copy.setNumber(null);
        setupArgs(copy, flowId, fragment);
        return fragment;
    }

    @Override
    protected int getWaitForResponseString() {
        return R.string.edit_document_updating_values;
    }

    /**
     * The document is updated and here the id, number and status are reset.
     * Now the creation starts and we need a new document number, so a new
     * default document is requested.
     */
    @Override
    public void onDocumentUpdatedToComplete(SIDocument doc) {

        // The completed copy keeps its content but loses the source's id, number and status before
        // it is later saved through the create request.
        doc.setId(0);
        doc.setNumber(null);
        doc.setStatus(null);
        refreshUI();

        showProgress(true);
        // The default document is fetched only for its number; onDefaultDocumentFetched copies
        // nothing else from it.
        getDocumentService().startRequestDefaultDocument();
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument doc) {

        // only update document number
        final SIDocument oldDoc = getDocument();
        // Everything but the number stays from the copied document, so the duplicated positions
        // and client are kept.
        oldDoc.setNumber(doc.getNumber());

        refreshUI();
        UIHandler.enableAllEditTexts(getView());

        // Clearing the flag lets EditConfirmationFragment.onClick pass clicks on again instead of
        // showing the updating-values toast.
        isRunning(false);

        showProgress(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A complete copy with an empty number takes the second branch; a complete copy that
        // already has a number, as after a default document was applied, starts neither request.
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
            // Checked separately from the document, so a client request can run alongside a
            // document request; a document without a client throws ClientNotSetException, which is
            // ignored and starts no client request.
            if (!getDocument().getClient().isComplete()){
                isRunning(true);
                showProgress(true);
                getClientService().startRequestFullClient(getDocument().getClient());
            }
        } catch (ClientNotSetException ignored) {}
    }

    /**
     * Built on first use by getClientService, with this fragment as delegate for the client
     * callbacks.
     */
    private ClientService mClientService;

    public ClientService getClientService() {
        if (mClientService == null)
            mClientService = ClientService.createForDelegate(this, getActivity());

        return mClientService;
    }

    @Override
    public void onClientFetched(Client fullClient) {
        // Stores the client and refreshes the UI. The running flag and progress are cleared here
        // only when the document number is already present; otherwise the number callback clears them.
        getDocument().setClient(fullClient);
        refreshUI();
        if (!StringHandler.isEmptyString(getDocument().getNumber())) {
            isRunning(false);
            showProgress(false);
        }
    }

    // Not interested methods of ClientService callbacks
    @Override
    public void onClientsListUpdated(final ArrayList<Client> customers) {
    }

    @Override
    public void onClientUploaded(Client cli) {
    }

    @Override
    public void onDefaultClientFetched(Client cli) {
    }

    @Override
    public void onClientCreated(Client customer) {
    }

    @Override
    public void onNextClientBatchFetched(final ResponseList<Client> response) {
    }

    @Override
    public void onNewClientListFetched(final ResponseList<Client> response) {
    }

    @Override
    public void onClientDeleted(Client client) {
    }

}
