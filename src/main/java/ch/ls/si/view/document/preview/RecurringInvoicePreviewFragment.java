/*
 * Shows a recurring invoice in the shared document preview. It supplies the RecurringInvoice
 * statuses, the recurring-invoice title, the user's INVOICE access permissions and the "invoice"
 * API endpoint, and it hides the send button that the base class would otherwise set up. Edit and
 * duplicate open UpdateRecurringInvoiceFragment and CreateDuplicatedRecurringInvoiceFragment in
 * this fragment's flow, with factory failures reported to Analytics. A listener registered in
 * onCreate reloads the preview when an EventRecurringInvoiceUpdated carries a recurring invoice
 * equal to the one shown.
 */
package ch.ls.si.view.document.preview;

import android.os.Bundle;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.recurring_invoice.CreateDuplicatedRecurringInvoiceFragment;
import ch.ls.si.view.document.edit.document.recurring_invoice.UpdateRecurringInvoiceFragment;

import com.squareup.otto.Subscribe;

public final class RecurringInvoicePreviewFragment extends DocumentPreviewFragment {

    @Override
    public String getApiEndpoint() {
        // The endpoint is "invoice", not a recurring-specific name, which matches the INVOICE
        // permission type used in getPermissions.
        return "invoice";
    }

    public static RecurringInvoicePreviewFragment newInstance(RecurringInvoice invoice) throws WrongFragmentArgumentsException {
        RecurringInvoicePreviewFragment fragment = new RecurringInvoicePreviewFragment();
        setupArgs(invoice, fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventReciever(new RecurringInvoicePreviewFragmentEventListener());
    }

    @Override
    protected void setupFloatingActionButtonSend(View view, AccessPermissions perms) {
        View fab = view.findViewById(R.id.floatingActionButtonSend);
        fab.setVisibility(View.GONE);
    }

    @Override
    protected String getDocumentTitle() {
        return getString(SIDocument.Type.RECURRING_INVOICE.getTitle());
    }

    @Override
    protected void onEditActionClicked() {
        try {
            addFragment(UpdateRecurringInvoiceFragment.newInstance((RecurringInvoice) getDocument(), getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected DocumentStatus[] getPossibleStatuses() {
        return RecurringInvoice.Status.values();
    }

    @Override
    protected void onActionDuplicateClicked() {
        try {
            addFragment(CreateDuplicatedRecurringInvoiceFragment.newInstance((RecurringInvoice) getDocument(), getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected AccessPermissions getPermissions() {
        // Access to recurring invoices is decided by the current user's INVOICE permissions.
        return UserProfileManager.getInstance().getCurrent().getPermissions()
                .getAccessPermissionByType(PermissionType.INVOICE);
    }


    private class RecurringInvoicePreviewFragmentEventListener {
        @Subscribe
        public void onEvent(UpdateRecurringInvoiceFragment.EventRecurringInvoiceUpdated event) {
            SIDocument document = getDocument();
            // The equality check limits the reload to updates of this very document; updates to
            // other recurring invoices are ignored.
            if (document.equals(event.getRecurringInvoice())) {
                mShouldReloadPreview = true;
                doResetPager();
            }
        }
    }
}
