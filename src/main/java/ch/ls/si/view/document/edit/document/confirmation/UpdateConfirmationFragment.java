/*
 * Edits an existing confirmation: newInstance puts a clone of the passed document into the
 * arguments, the title shows its number, and saving sends the service's update request. When the
 * view is created, an incomplete document is completed first and its client is checked only in
 * that callback; a complete document fetches an incomplete client directly and clears the running
 * flag. Client fetch and upload callbacks store the client on the document and redraw. On the
 * service's create callback the screen posts EventConfirmationUpdated and EventDocumentModified
 * and leaves; refreshUI switches edit mode on whenever it is off.
 */
package ch.ls.si.view.document.edit.document.confirmation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.utilities.exceptions.WrongPathParamsException;
import ch.ls.si.view.document.edit.client.EditDocumentUpdateClientFragment;

import java.util.ArrayList;

public final class UpdateConfirmationFragment extends EditConfirmationFragment implements ClientService.ClientServicable {

    public static UpdateConfirmationFragment newInstance(Confirmation document, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        final UpdateConfirmationFragment fragment = new UpdateConfirmationFragment();
        setupArgs(document.clone(), flowId, fragment);
        return fragment;
    }

    @Override
    public String getActionBarTitle() {
        // Example: with number 1005 the title is the prefix string, a space and 1005; a null
        // number gives the text null.
        return getString(R.string.update_confirmation_screen_title_number_prefix) + " " + getDocument().getNumber();
    }

    @Override
    protected int getWaitForResponseString() {
        return R.string.edit_document_updating_values;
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In this branch the client check is left to onDocumentUpdatedToComplete.
        if (!getDocument().isComplete())
            getDocumentService().startRequestFullDocument(getDocument(), true);
        else {
            // Download client
            try {
                // A document without a client throws ClientNotSetException, which is reported; the
                // running flag below is still cleared.
                if (!getDocument().getClient().isComplete())
                    getClientService().startRequestFullClient(getDocument().getClient());
            } catch (ClientNotSetException e) {
                Analytics.reportException(e);
            }
            // Nothing clears the running flag set in onCreate for a complete document otherwise.
            isRunning(false);
        }
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument doc) {
        // The super handler in EditConfirmationFragment is empty.
        super.onDocumentUpdatedToComplete(doc);

        try {
            // If the document has no client, ClientNotSetException skips refreshUI and is
            // reported; the running flag is cleared either way.
            if (!getDocument().getClient().isComplete())
                getClientService().startRequestFullClient(doc.getClient());

            refreshUI();
        } catch (ClientNotSetException e) {
            Analytics.reportException(e);
        }

        isRunning(false);
    }

    @Override
    protected void startRequestSave() {

        try {
            // A WrongPathParamsException is reported and the user sees a generic error toast;
            // unlike the create path, no progress is shown here.
            getDocumentService().startRequestUpdateDocument(getDocument());
        } catch (WrongPathParamsException e) {
            Analytics.reportException(e);
            showToast(R.string.something_went_wrong);
        }
    }

    private ClientService mClientService;

    /**
     * Created on first use with this fragment as delegate, so the client callbacks below receive
     * its results.
     */
    public ClientService getClientService() {
        if (mClientService == null)
            mClientService = ClientService.createForDelegate(this, getActivity());
        return mClientService;
    }

    @Override
    public void onClientFetched(Client client) {
        // Replaces the client on the edited document so the next refresh and save use the fetched
        // data.
        getDocument().setClient(client);
        refreshUI();
    }

    @Override
    public void onClientUploaded(Client cli) {
        // An uploaded client is stored the same way as a fetched one, keeping the document in step
        // with the client screen.
        getDocument().setClient(cli);
        refreshUI();
    }

    // Not interested methods of ClientService callbacks
    @Override
    public void onClientsListUpdated(final ArrayList<Client> customers) {
    }

    @Override
    public void onClientCreated(Client customer) {
    }

    @Override
    public void onClientDeleted(Client client) {
    }

    @Override
    public void onDefaultClientFetched(Client cli) {
    }

    @Override
    public void onNewClientListFetched(final ResponseList<Client> response) {
    }

    @Override
    public void onNextClientBatchFetched(final ResponseList<Client> response) {
    }

    @Override
    public void onDocumentCreatedResponse(SIDocument doc) {
        super.onDocumentCreatedResponse(doc);

        // Both events are built and posted before popBackStack, so the flow id and document that
        // EventConfirmationUpdated captures are still this screen's.
        getBus().post(new EventConfirmationUpdated());
        getBus().post(new EventDocumentModified());
        popBackStack();
    }

    @Override
    protected void refreshUI(SIDocument document) {
        super.refreshUI(document);

        // Runs after every refresh, so this screen is editable again whatever the base refresh
        // set.
        if (!isInEditMode())
            isInEditMode(true);
    }

    /**
     * An inner class, so each event needs a live UpdateConfirmationFragment; its fields take the
     * flow id and the document reference when it is constructed, and the fragment is passed as the
     * event's source.
     */
    public class EventConfirmationUpdated extends EventBase {

        private final int flowId = UpdateConfirmationFragment.this.getFlowId();
        private final Confirmation invoice = UpdateConfirmationFragment.this.getDocument();

        public EventConfirmationUpdated() {
            super(UpdateConfirmationFragment.this);
        }

        /**
         * Returns the Confirmation captured when the event was built, not the fragment's current
         * one.
         */
        public Confirmation getInvoice() {
            return invoice;
        }
    }
}
