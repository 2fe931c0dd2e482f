/*
 * Edits an existing recurring invoice and sends the changes back as an update. When the view is
 * created, it fetches the full document if the one held is incomplete; otherwise it fetches the
 * full client if only the client is incomplete. Saving shows progress and starts the update
 * request. On success it flags the list for reload, posts an update event and pops the back stack.
 * The fragment is also the delegate of a lazily created client service: the customer label and the
 * UI are refreshed as client data arrives.
 */
package ch.ls.si.view.document.edit.document.recurring_invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.events.EventBase;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.model.service.recurring.RecurringInvoiceService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.EditDocumentUpdateClientFragment;

import java.util.ArrayList;

public final class UpdateRecurringInvoiceFragment extends EditRecurringInvoiceFragment implements ClientService.ClientServicable {

    /**
     * Null until getClientService first creates it; every client request and callback in this
     * class goes through that single instance.
     */
    private ClientService mClientService;

    @Override
    protected void onClientClicked() {
        try {
            // The client editor gets the same document and flow id, so its edits land on this
            // flow's document; argument errors are only reported, and the user sees nothing.
            addFragment(EditDocumentUpdateClientFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onRecurringInvoiceUpdated(APIResponse response) {
        try {
            // Progress is hidden first so the spinner goes away even if the status is missing.
            // popBackStack sits outside the try, so the screen closes whether or not the event was
            // posted.
            showProgress(false);
            getDocument().getStatus().shouldReloadList(true);
            // The event reads the flow id and document when it is constructed, while this fragment
            // is still on the stack.
            getBus().post(new EventRecurringInvoiceUpdated());
        } catch (StatusNotSetException e) {
            Analytics.reportException(e);
        }
        popBackStack();
    }

    @Override
    protected void setupClientValue(SIDocument document) {
        String text;
        try {
            // A missing client gives the "select a customer" text. A client whose name fails
            // isGoodString gets the pending title and a client list request, which
            // onClientsListUpdated answers.
            text = document.getClient().getName();
        } catch (ClientNotSetException e) {
            text = getString(R.string.edit_document_screen_select_a_customer);
        }
        if (!StringHandler.isGoodString(text)) {
            text = getString(R.string.edit_document_screen_pending_title);
            getClientService().startRequestClientsList();
        }
        // The label may not exist yet, for example before the view is inflated, so only the text
        // is computed then.
        if (txtCustomerValue != null) {
            txtCustomerValue.setText(text);
        }
    }

    @Override
    protected int getWaitForResponseString() {
        return R.string.edit_document_updating_values;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For an incomplete document, the running flag is raised before the request and cleared
        // again if the request cannot start. A complete document with no client set is only
        // reported.
        if (!getDocument().isComplete()) {
            try {
                isRunning(true);
                getRecurringInvoiceService().startRequestFullDocument(getDocument(), true);
            } catch (RecurringInvoiceService.RecurringInvoiceServiceException e) {
                isRunning(false);
                Analytics.reportException(e);
            }
        } else {
            try {
                if (!getDocument().getClient().isComplete()) {
                    getClientService().startRequestFullClient(getDocument().getClient());
                }
            } catch (ClientNotSetException e) {
                Analytics.reportException(e);
            }
        }
    }

    @Override
    protected void startRequestSave() {
        try {
            // Progress is shown before the request; if the request cannot start, it is hidden
            // again and a generic error toast is shown.
            showProgress(true);
            getRecurringInvoiceService().startRequestUpdateRecurringInvoice(getDocument());
        } catch (RecurringInvoiceService.RecurringInvoiceServiceException e) {
            showProgress(false);
            Analytics.reportException(e);
            showToast(R.string.something_went_wrong);
        }
    }

    public static UpdateRecurringInvoiceFragment newInstance(RecurringInvoice doc, int flowId)
            throws FlowIdNotSetException, WrongFragmentArgumentsException {
        UpdateRecurringInvoiceFragment fragment = new UpdateRecurringInvoiceFragment();
        // The arguments hold a clone of doc rather than the caller's instance.
        setupArgs(doc.clone(), flowId, fragment);
        return fragment;
    }

    //EVENTS

    public class EventRecurringInvoiceUpdated extends EventBase {

        /**
         * Both fields are captured once, at construction; later changes to the fragment's document
         * reference are not seen by an event already built.
         */
        private final int flowId = UpdateRecurringInvoiceFragment.this.getFlowId();
        private final RecurringInvoice recurringInvoice = UpdateRecurringInvoiceFragment.this.getDocument();

        public EventRecurringInvoiceUpdated() {
            super(UpdateRecurringInvoiceFragment.this);
        }

        public RecurringInvoice getRecurringInvoice() {
            return recurringInvoice;
        }

    }

    public ClientService getClientService() {
        if (mClientService == null) {
            mClientService = ClientService.createForDelegate(this, getActivity());
        }
        return mClientService;
    }

    @Override
    protected void refreshUI(SIDocument document) {
        super.refreshUI(document);

        // After any refresh the fragment is left in edit mode.
        if (!isInEditMode()) {
            isInEditMode(true);
        }

    }

    // Client Service methods

    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {
        // A null list is ignored. If updateClient reports a match, the whole UI is refreshed.
        // Otherwise only the label is redrawn through the parent's setupClientValue, not this
        // override, so no further list request is started.
        if (clients != null) {
            if (getDocument().updateClient(clients)) {
                refreshUI();
            } else {
                super.setupClientValue(getDocument());
            }
        }
    }

    @Override
    public void onClientUploaded(Client client) {
        // The uploaded client replaces the document's client before the UI is redrawn from it.
        getDocument().setClient(client);
        refreshUI();
    }

    @Override
    public void onDefaultClientFetched(Client item) {
        //get empty client
    }

    @Override
    public void onClientFetched(Client client) {
        // The fetched full client replaces the partial one, then the UI is redrawn.
        getDocument().setClient(client);
        refreshUI();
    }

    @Override
    public void onClientCreated(Client cli) {
        //created a client
    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cus) {
        //get more
    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {
        //Get full list
    }

    @Override
    public void onClientDeleted(Client client) {
        //deleted this client
    }

    @Override
    public void onDefaultRecurringInvoiceFetched(RecurringInvoice invoice) {
        //NO-OP
    }

    @Override
    public void onRecurringInvoiceAdded(APIResponse response) {
        //NO-OP we are updating if you are adding then this is wrong.
    }

    @Override
    public void onFullRecurringInvoiceFetched(RecurringInvoice recurringInvoice) {
        //Document has been fetched with all the info inside.
        super.onFullRecurringInvoiceFetched(recurringInvoice);
        // The parent handles the fetched document first; then the UI is redrawn from the fetched
        // instance passed in.
        refreshUI(recurringInvoice);
    }
}
