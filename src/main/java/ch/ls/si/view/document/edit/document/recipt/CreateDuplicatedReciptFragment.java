package ch.ls.si.view.document.edit.document.recipt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

/**
 * Special instance of {@link CreateReciptFragment} for creating a {@link Receipt} by duplicating
 * another one. The different behavior consists in clearing the {@link Receipt}'s number after cloning it
 * and fetching a default {@link Receipt} to retrieve the next number available.
 */
public final class CreateDuplicatedReciptFragment extends CreateReciptFragment implements ClientService.ClientServicable {

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_recipt_actionbar_title);
    }

    /**
     * Returns a new instance of {@link CreateDuplicatedReciptFragment}
     * @param invoice existing {@link Receipt} to duplicate
     * @param flowId current flow ID
     * @return new instance of {@link CreateDuplicatedReciptFragment}
     * @throws FlowIdNotSetException if flow ID is not set
     * @throws WrongFragmentArgumentsException if the document is not a {@link Receipt}
     */
    public static CreateDuplicatedReciptFragment newInstance(SIDocument invoice, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        // Only a Receipt is accepted. Anything else, including null, throws before clone() is
        // reached.
        if (!(invoice instanceof Receipt)) throw new WrongFragmentArgumentsException("must pass recipt");
        // initialize the fragment
        CreateDuplicatedReciptFragment fragment = new CreateDuplicatedReciptFragment();
        SIDocument duplicate = invoice.clone();
        // the invoice number has to be updated
        duplicate.setNumber(null);
        // The arguments get the clone with its number cleared. The next free number is fetched
        // later from the default receipt.
        setupArgs(duplicate, flowId, fragment);
        return fragment;
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document){
        // Set ID to 0 to ensure that when we send a creation request to backend,
        // backend is actually creating a new document - we explicitely reset the ID.
        document.setId(0);
        document.setNumber(null);
        document.setStatus(null);
        refreshUI();

        // start to download the default receipt
        // to set the right receipt number
        showProgress(true);
        // The progress shown here is hidden in onDefaultDocumentFetched.
        getDocumentService().startRequestDefaultDocument();
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument document){
        SIDocument currentDocument = getDocument();

        currentDocument.setNumber(document.getNumber());

        refreshUI();

        // now that the default fields are set, all the fields are editable
        UIHandler.enableAllEditTexts(getView());

        showProgress(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // if the invoice is not complete start to download the complete data
        if (!getDocument().isComplete()) {
            // This path reaches the default-number fetch through onDocumentUpdatedToComplete. The
            // else-if keeps a complete document from requesting the default twice.
            showProgress(true);
            getDocumentService().startRequestFullDocument(getDocument(), true);
        }
        // if the number is empty then it is necessary to set a default one after the completion of the download
        else if (StringHandler.isEmptyString(getDocument().getNumber())) {
            showProgress(true);
            getDocumentService().startRequestDefaultDocument();
        }

        // Since document is duplicated, we should always be interested in fetching its client
        try {
            // A duplicate without a client throws ClientNotSetException here. It is ignored, so
            // only the client fetch is skipped.
            if (!getDocument().getClient().isComplete()) {
                showProgress(true);
                getClientService().startRequestFullClient(getDocument().getClient());
            }
        } catch (ClientNotSetException e) {}
    }

    /*
        CLIENT SERVICE
     */
    private ClientService mClientService;
    public ClientService getClientService() {
        // The service is created on first use and reused afterwards.
        if (mClientService == null) mClientService = ClientService.createForDelegate(this, getActivity());
        return mClientService;
    }

    @Override public void onClientsListUpdated(ArrayList<Client> clients) {/* unused */}

    @Override public void onClientUploaded(Client client) {/* unused */}

    @Override public void onDefaultClientFetched(Client item) {/* unused */}

    /**
     * The fetched client replaces the one on the current document.
     */
    @Override public void onClientFetched(Client client) {
        getDocument().setClient(client);
        refreshUI();
        if (getDocument().isComplete() && !StringHandler.isEmptyString(getDocument().getNumber())) showProgress(false);
    }

    @Override public void onClientCreated(Client cli) {/* unused */}

    @Override public void onNextClientBatchFetched(ResponseList<Client> cus) {/* unused */}

    @Override public void onNewClientListFetched(ResponseList<Client> cus) {/* unused */}

    @Override public void onClientDeleted(Client client) {/* unused */}
}
