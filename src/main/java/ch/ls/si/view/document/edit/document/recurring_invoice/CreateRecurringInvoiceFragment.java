/*
 * Forms the shared base for the create-recurring-invoice screens, which always open in edit mode.
 * Save sends the current document as a new recurring invoice and shows progress while it runs. On
 * success it flags the list for reload, posts an event and leaves the screen. A fetched default
 * invoice replaces the document as the starting point.
 */
package ch.ls.si.view.document.edit.document.recurring_invoice;

import ch.dorroria.basecore.R;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.events.EventBase;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.service.recurring.RecurringInvoiceService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.EditDocumentCreateClientFragment;

/**
 * Create recurringInvoice fragment.
 */
public abstract class CreateRecurringInvoiceFragment extends EditRecurringInvoiceFragment {

    /** The event which can be fired after a successful resource creation. **/

    public class EventCreateRecurringInvoiceChanged extends EventBase {
        public EventCreateRecurringInvoiceChanged() {
            // The enclosing fragment is the source of the event.
            super(CreateRecurringInvoiceFragment.this);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_recurring_invoice_screen_actionbar_title);
    }

    @Override
    public boolean isInEditMode() {
        // Create screens are always editable.
        return true;
    }

    /**
     * Start request save.
     */
    @Override
    protected void startRequestSave() {
        try {
            // The busy state is set before the request, and it is reset with a toast if the
            // request can't be started.
            showProgress(true);
            isRunning(true);
            getRecurringInvoiceService().startRequestAddRecurringInvoice(getDocument());
        } catch (RecurringInvoiceService.RecurringInvoiceServiceException rsex) {
            showProgress(false);
            isRunning(false);
            Analytics.reportException(rsex);
            showToast(R.string.something_went_wrong);
        }
    }

    @Override
    protected void onClientClicked() {
        try {
            // Opens client creation on the same document and flow id.
            addFragment(EditDocumentCreateClientFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException wseex) {
            Analytics.reportException(wseex);
        } catch (FlowIdNotSetException fiex) {
            Analytics.reportException(fiex);
        }
    }

    @Override
    public void onRecurringInvoiceAdded(APIResponse response) {
        try {
            showProgress(false);
            isRunning(false);
            // Without a status, StatusNotSetException skips both the reload flag and the event,
            // but popBackStack still runs.
            getDocument().getStatus().shouldReloadList(true);

            getBus().post(new EventCreateRecurringInvoiceChanged()); // send event to reload the list.
        } catch (StatusNotSetException se) {
            // no status set, so no reload is signalled.
        }

        popBackStack();
    }

    @Override
    public void onDefaultRecurringInvoiceFetched(RecurringInvoice invoice) {
        // initialize the invoice.
        setRecurringInvoice(invoice);
        isRunning(false);

        refreshUI();
    }
}
