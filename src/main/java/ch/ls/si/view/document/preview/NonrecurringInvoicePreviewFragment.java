/*
 * Specializes the document preview for non-recurring invoices with the "invoice" endpoint, invoice
 * statuses, invoice permissions and title, and opens the update and duplicate invoice screens. In
 * addition to the base listeners, it subscribes to EventInvoiceUpdated and reloads the preview
 * right away when the updated invoice equals the one shown.
 */
package ch.ls.si.view.document.preview;

import android.os.Bundle;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.invoice.CreateDuplicatedInvoiceFragment;
import ch.ls.si.view.document.edit.document.invoice.UpdateNonrecurringInvoiceFragment;

import com.squareup.otto.Subscribe;

public final class NonrecurringInvoicePreviewFragment extends DocumentPreviewFragment {

    @Override
    public String getApiEndpoint() {
        return "invoice";
    }

    /**
     * setupArgs throws WrongFragmentArgumentsException for a null invoice.
     */
    public static NonrecurringInvoicePreviewFragment newInstance(NonrecurringInvoice nonrecurringInvoice) throws WrongFragmentArgumentsException {
        NonrecurringInvoicePreviewFragment ret = new NonrecurringInvoicePreviewFragment();
        DocumentPreviewFragment.setupArgs(nonrecurringInvoice, ret);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already restored the document and registered the base listener, so
        // this adds a second receiver alongside it.
        addEventReciever(new NonrecurringInvoicePreviewFragmentEventListener());
    }

    @Override
    protected String getDocumentTitle() {
        return getString(SIDocument.Type.INVOICE.getTitle());
    }

    @Override
    protected void onEditActionClicked() {
        try {
            // If building the edit screen fails, the error is reported to Analytics and the
            // preview stays as it is.
            addFragment(UpdateNonrecurringInvoiceFragment.newInstance((NonrecurringInvoice) getDocument(), getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected DocumentStatus[] getPossibleStatuses() {
        return NonrecurringInvoice.Status.values();
    }

    @Override
    protected void onActionDuplicateClicked() {
        try {
            NonrecurringInvoice nonrecurringInvoice = (NonrecurringInvoice) getDocument();
            // The duplicate screen shares this preview's flow id, so the base listener's flow id
            // check also matches events that carry that id.
            addFragment(
                    CreateDuplicatedInvoiceFragment.newInstance(
                            nonrecurringInvoice, getFlowId()
                    )
            );
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected AccessPermissions getPermissions() {
        User user = UserProfileManager.getInstance().getCurrent();
        return user.getPermissions().getAccessPermissionByType(PermissionType.INVOICE);
    }

    private class NonrecurringInvoicePreviewFragmentEventListener {
        @Subscribe
        public void onEvent(UpdateNonrecurringInvoiceFragment.EventInvoiceUpdated event) {
            SIDocument document = getDocument();
            if (document.equals(event.getNonrecurringInvoice())) {
                // Unlike the base EventDocumentChanged handler, this reloads immediately. The flag
                // also stays set, so the next onResume reloads once more.
                mShouldReloadPreview = true;
                doResetPager();
            }
        }
    }
}
