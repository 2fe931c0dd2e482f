/*
 * Screen for editing an existing invoice, built by newInstance from a clone of the given invoice.
 * When the view is created, an incomplete invoice is first fetched in full. The full client is
 * requested either right away or, for an invoice that had to be fetched, from
 * onDocumentUpdatedToComplete, and the client callbacks store the client and hide progress. Saving
 * sends an update request, and onDocumentCreatedResponse posts EventInvoiceUpdated and
 * EventDocumentModified before leaving the screen. Every refresh through refreshUI(SIDocument)
 * turns edit mode on.
 */
package ch.ls.si.view.document.edit.document.invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.model.Layout;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.utilities.exceptions.WrongPathParamsException;
import ch.ls.si.view.document.edit.client.EditDocumentUpdateClientFragment;

import java.util.ArrayList;
import java.util.List;

public final class UpdateNonrecurringInvoiceFragment extends EditNonrecurringInvoiceFragment implements ClientService.ClientServicable {

    private ClientService mClientService;

    @Override
    public String getActionBarTitle() {
        // The action bar shows the invoice's own title rather than a fixed string.
        return getDocument().getTitle();
    }

    @Override
    public void onClientUploaded(Client client) {
        // The uploaded client replaces the invoice's client before the redraw.
        getDocument().setClient(client);
        refreshUI();
        showProgress(false);
    }

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    @Override
    public void onClientFetched(Client client) {
        getDocument().setClient(client);
        refreshUI();
        showProgress(false);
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

    @Override
    protected void onClientClicked() {
        try {
            addFragment(EditDocumentUpdateClientFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onLayoutsUpdated(List<Layout> layouts) {
        super.onLayoutsUpdated(layouts);
    }

    /**
     * Inner class: its constructor reads the flow id and the current invoice from the enclosing
     * fragment at the moment the event is created, so it carries the invoice as it is when posted.
     */
    public class EventInvoiceUpdated extends EventBase {

        private final NonrecurringInvoice nonrecurringInvoice;
        private final int flowId;

        public EventInvoiceUpdated() {
            super(UpdateNonrecurringInvoiceFragment.this);
            flowId = getFlowId();
            nonrecurringInvoice = getDocument();
        }

        public NonrecurringInvoice getNonrecurringInvoice() {
            return nonrecurringInvoice;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only one branch runs: a complete invoice goes straight to the client check, while an
        // incomplete one waits for onDocumentUpdatedToComplete to do it.
        if (!getDocument().isComplete()) {
            showProgress(true);
            getDocumentService().startRequestFullDocument(getDocument(), true);
        } else {
            try {
                if (!getDocument().getClient().isComplete()) {
                    showProgress(true);
                    getClientService().startRequestFullClient(getDocument().getClient());
                }
            } catch (ClientNotSetException clientNotSet) {
                // An invoice without a client is reported, and no client request is made.
                Analytics.reportException(clientNotSet);
            }
        }
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document) {
        super.onDocumentUpdatedToComplete(document);
        // The client check runs after the super call, and the redraw follows whether or not a
        // client request was started.
        try {
            if (!getDocument().getClient().isComplete()) {
                showProgress(true);
                getClientService().startRequestFullClient(document.getClient());
            }
            refreshUI();
        } catch (ClientNotSetException clientNotSet) {
            Analytics.reportException(clientNotSet);
        }
    }

    @Override
    protected void startRequestSave() {
        // A WrongPathParamsException from the update request is reported and answered with a
        // generic error toast.
        try {
            showProgress(true);
            getDocumentService().startRequestUpdateDocument(getDocument());
        } catch (WrongPathParamsException e) {
            Analytics.reportException(e);
            showToast(R.string.something_went_wrong);
        }
    }

    public static UpdateNonrecurringInvoiceFragment newInstance(NonrecurringInvoice doc, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        UpdateNonrecurringInvoiceFragment fragment = new UpdateNonrecurringInvoiceFragment();
        // The fragment receives doc.clone() in its arguments rather than doc itself.
        setupArgs(doc.clone(), flowId, fragment);
        return fragment;
    }

    /**
     * Created on first use with this fragment as delegate, so the client callbacks above arrive
     * here.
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
    public void onDocumentCreatedResponse(SIDocument def) {
        super.onDocumentCreatedResponse(def);
        showProgress(false);
        // Both events are posted before popBackStack, while the fragment still provides its flow
        // id and invoice to EventInvoiceUpdated.
        getBus().post(new EventInvoiceUpdated());
        getBus().post(new EventDocumentModified());
        popBackStack();
    }

    @Override
    protected void refreshUI(SIDocument document) {
        super.refreshUI(document);
        // Any refresh through this method leaves the screen in edit mode.
        if (!isInEditMode()) {
            isInEditMode(true);
        }
    }

    @Override
    protected int getWaitForResponseString() {
        return R.string.edit_document_updating_values;
    }

}
