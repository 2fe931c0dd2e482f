/*
 * Sets up a screen for creating a recurring invoice as a copy of an existing one, and fills in
 * whatever the copy is missing before the user may edit it. newInstance clones the source, clears
 * its number and moves its date to tomorrow at the earliest. onViewCreated then starts up to two
 * requests. One fetches the full invoice when the copy is incomplete, and that callback in turn
 * asks for a default invoice to get a fresh number. The other fetches the full client when the
 * client is incomplete. The number callback finally unlocks the edit fields and clears the busy
 * state.
 */
package ch.ls.si.view.document.edit.document.recurring_invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.model.service.recurring.RecurringInvoiceService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * The type Create duplicated recurringInvoice fragment.
 */
public final class CreateDuplicatedRecurringInvoiceFragment extends CreateRecurringInvoiceFragment implements ClientService.ClientServicable {
    /**
     * Created lazily by getClientService with this fragment as the delegate, so client callbacks
     * arrive on this instance.
     */
    private ClientService mClientService;

    /**
     * Create a new instance of a fragment
     * Use the newInstance() method instead of the constructor.
     *
     * @param invoice the invoice.
     * @param flowId  the flow id (from router)
     * @return the Fragment
     * @throws FlowIdNotSetException            an invalid flowId is passed.
     * @throws WrongFragmentArgumentsException  invalid arguments are passed.
     */
    public static CreateDuplicatedRecurringInvoiceFragment newInstance(RecurringInvoice invoice,
                                                                        int flowId)
        throws FlowIdNotSetException, WrongFragmentArgumentsException {

        CreateDuplicatedRecurringInvoiceFragment fragment = new CreateDuplicatedRecurringInvoiceFragment();
        // The copy is changed, not the caller's invoice, and the number is cleared so the default
        // request can supply a new one.
        SIDocument document = invoice.clone();
        document.setNumber(null);

        try {
            // A copy must not start in the past or today: if today is D, a date of D or earlier
            // becomes D+1, while D+2 stays as it is.
            if (document.getDate().isBefore(LocalDate.now().plusDays(1))) {
                document.setDate(LocalDate.now().plusDays(1));
            }
        } catch (SIDocument.SIDocumentException sidex) {
            // When the copy has no readable date, it gets tomorrow as well.
            document.setDate(LocalDate.now().plusDays(1));
        }

        // Stores the prepared copy and the flow id as fragment arguments, so getDocument returns
        // this copy later.
        setupArgs(document, flowId, fragment);
        return fragment;
    }

    @Override
    public void onFullRecurringInvoiceFetched(RecurringInvoice invoice) {
        // remove id and set the number to null so we can get a new one.
        invoice.setId(0);
        // Clearing the id makes the fetched invoice a new record rather than the source, and the
        // status is dropped along with the number.
        invoice.setNumber(null);
        invoice.setStatus(null); // clear status.
        try {
            // Keeps the date already adjusted in newInstance; if that date can't be read, the
            // fetched date stays.
            invoice.setDate(getDocument().getDate());
        } catch (SIDocument.SIDocumentException ex) {

        }

        setDocument(invoice);
        refreshUI();

        try {
            showProgress(true);
            // The full copy still lacks a number, so this second request leads to
            // onDefaultRecurringInvoiceFetched.
            getRecurringInvoiceService().startRequestDefaultRecurringInvoice();
        } catch (RecurringInvoiceService.RecurringInvoiceServiceException ex) {
            Analytics.reportException(ex);
        }
    }

    @Override
    public void onDefaultRecurringInvoiceFetched(RecurringInvoice invoice) {
        // only set the invoice number.
        SIDocument currentDocument = getDocument();
        // Only the number is taken from the default invoice; every other field of the copy is
        // kept.
        currentDocument.setNumber(invoice.getNumber());
        refreshUI();

        // allow editing now.
        UIHandler.enableAllEditTexts(getView());
        isRunning(false);
        showProgress(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Either chain ends with a number: an incomplete copy gets the full fetch first, while
            // a complete copy without a number asks for it directly.
            if (!getDocument().isComplete()) {
                // first download the full invoice.
                isRunning(true);
                showProgress(true);
                getRecurringInvoiceService().startRequestFullDocument(getDocument(), true);
            } else if (StringHandler.isEmptyString(getDocument().getNumber())) {
                // request for a new number.
                isRunning(true);
                showProgress(true);
                getRecurringInvoiceService().startRequestDefaultRecurringInvoice();
            }
        } catch (RecurringInvoiceService.RecurringInvoiceServiceException ex) {
            Analytics.reportException(ex);
        }

        try {
            // Runs whatever happened above, so the client fetch can be in flight at the same time
            // as an invoice request.
            if (!getDocument().getClient().isComplete()) {
                isRunning(true);
                showProgress(true);
                getClientService().startRequestFullClient(getDocument().getClient());
            }
        } catch (ClientNotSetException cnsx) {
            // no client set, nothing to download.
        }
    }

    public ClientService getClientService() {
        if (mClientService == null) {
            // Built on first use and reused afterwards.
            mClientService = ClientService.createForDelegate(this, getActivity());
        }
        return mClientService;
    }


    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {

    }

    @Override
    public void onClientUploaded(Client item) {

    }

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    @Override
    public void onClientFetched(Client item) {
        // set only the client.
        SIDocument document = getDocument();
        // Only the client on the current document is replaced; the UI, progress and busy state are
        // left unchanged.
        document.setClient(item);
    }

    @Override
    public void onClientCreated(Client item) {

    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> items) {

    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> items) {

    }

    @Override
    public void onClientDeleted(Client item) {

    }

    @Override
    protected int getWaitForResponseString() {
        // The wait message says values are being updated, since the copy is being completed rather
        // than filled with defaults.
        return R.string.edit_document_updating_values;
    }


}
