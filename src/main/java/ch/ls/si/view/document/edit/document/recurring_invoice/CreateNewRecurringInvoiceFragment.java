package ch.ls.si.view.document.edit.document.recurring_invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.service.recurring.RecurringInvoiceService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

/**
 * The type CreateNewRecurringInvoiceFragment fragment.
 */
public final class CreateNewRecurringInvoiceFragment extends CreateRecurringInvoiceFragment {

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
    public static CreateNewRecurringInvoiceFragment newInstance(RecurringInvoice invoice,
                                                                 int flowId)
        throws FlowIdNotSetException, WrongFragmentArgumentsException {

        CreateNewRecurringInvoiceFragment fragment = new CreateNewRecurringInvoiceFragment();
        // The invoice is used as given, with no clone and no date change.
        setupArgs(invoice, flowId, fragment);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An incomplete document is filled from the server defaults, and the base class's
        // onDefaultRecurringInvoiceFetched replaces it. No progress indicator is shown here.
        if (!getDocument().isComplete()) {
            isRunning(true);
            try {
                getRecurringInvoiceService().startRequestDefaultRecurringInvoice();
            } catch (RecurringInvoiceService.RecurringInvoiceServiceException rsex) {
                Analytics.reportException(rsex);
                isRunning(false);
            }
        }
    }

    @Override
    protected int getWaitForResponseString() {
        // Shown while the default values load.
        return R.string.edit_document_downloading_default_values;
    }
}
