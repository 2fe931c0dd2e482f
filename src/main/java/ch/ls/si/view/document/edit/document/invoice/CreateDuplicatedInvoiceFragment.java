/*
 * Creates a new invoice as a copy of an existing one. newInstance clones the original and clears
 * its number. onViewCreated then loads what is still missing: the full document if it is
 * incomplete, otherwise a default document when the number is empty, and separately the full
 * client if it is incomplete. A completed document has its id, number and status cleared, and then
 * triggers the default-document request, whose reply supplies only the number. Running state and
 * progress are cleared in onDefaultDocumentFetched, and in onClientFetched only once the document
 * is complete and numbered, because the client request can be in flight alongside the document
 * requests.
 */
package ch.ls.si.view.document.edit.document.invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

public final class CreateDuplicatedInvoiceFragment extends CreateNonrecurringInvoiceFragment implements ClientService.ClientServicable {

    private ClientService mClientService;

    /**
     * The number is cleared on the object returned by clone(), so the copy starts without a number
     * until onDefaultDocumentFetched supplies one.
     */
    public static CreateDuplicatedInvoiceFragment newInstance(NonrecurringInvoice original, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        CreateDuplicatedInvoiceFragment fragment = new CreateDuplicatedInvoiceFragment();
        SIDocument clone = original.clone();
        clone.setNumber(null);
        setupArgs(clone, flowId, fragment);
        return fragment;
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document) {
        // reset id, number and status so the duplicate is created as a new document
        document.setId(0);
        document.setNumber(null);
        document.setStatus(null);

        refreshUI();
        showProgress(true);
        getDocumentService().startRequestDefaultDocument();

    }

    @Override
    public void onDefaultDocumentFetched(SIDocument document) {
        SIDocument oldDoc = getDocument();
        oldDoc.setNumber(document.getNumber());
        refreshUI();
        UIHandler.enableAllEditTexts(getView());
        isRunning(false);
        showProgress(false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.new_invoice);
    }

    @Override
    protected int getWaitForResponseString() {
        return R.string.edit_document_updating_values;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
            if (!getDocument().getClient().isComplete()) {
                isRunning(true);
                showProgress(true);
                getClientService().startRequestFullClient(getDocument().getClient());
            }
        } catch (ClientNotSetException clientNotSet) {

        }

    }

    /**
     * Created on first use and reused afterwards, with this fragment as the delegate that receives
     * the client callbacks.
     */
    public ClientService getClientService() {
        if (mClientService == null) {
            mClientService = ClientService.createForDelegate(this, getActivity());
        }
        return mClientService;
    }

    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {

    }

    @Override
    public void onClientUploaded(Client client) {

    }

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    @Override
    public void onClientFetched(Client client) {
        // Replaces the document's client with the fully fetched one before redrawing.
        getDocument().setClient(client);
        refreshUI();
        // Only finish here when no document or number request is still pending.
        if (getDocument().isComplete() && !StringHandler.isEmptyString(getDocument().getNumber())) {
            isRunning(false);
            showProgress(false);
        }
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
