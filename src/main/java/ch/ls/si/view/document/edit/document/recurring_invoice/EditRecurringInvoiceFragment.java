/*
 * Abstract base for recurring-invoice editor screens, built on EditDocumentFragment. It keeps the
 * invoice in mInvoice, which is loaded from the arguments or saved state under KEY_DOCUMENT and
 * replaced by setDocument, setRecurringInvoice or matching bus events. The payment and content
 * rows open child fragments that share the flow id, and their change events return through the
 * nested receiver to refresh the screen. Subclasses supply the wait message shown while a request
 * is running.
 */
package ch.ls.si.view.document.edit.document.recurring_invoice;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.recurring.RecurringInvoiceService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.document.edit.overview.PaymentOverviewFragment;
import ch.ls.si.view.document.edit.texts.EditDocumentDocumentTextsListFragment;

import com.squareup.otto.Subscribe;

public abstract class EditRecurringInvoiceFragment extends EditDocumentFragment implements RecurringInvoiceService.RecurringInvoiceServiceCallback {

    private RecurringInvoice mInvoice;
    private RecurringInvoiceService mInvoiceService;

    @Override
    public String getActionBarTitle() {
        return getString(R.string.edit_recurring_invoice_actionbar_title);
    }

    @Override
    public void onResultRequestMoreItems(ResponseList<RecurringInvoice> items) {

    }

    @Override
    public void onRecurringInvoiceUpdated(APIResponse response) {

    }

    @Override
    public void onFullRecurringInvoiceFetched(RecurringInvoice recurringInvoice) {
        // Marks the running request as finished and hides the progress indicator, which lets
        // onClick open child fragments again.
        isRunning(false);
        showProgress(false);
    }

    @Override
    public void onClick(View v) {
        // While a request is running, any click only shows the subclass's wait message. Otherwise
        // the payment and content rows open their editors, and every other view goes to the
        // superclass handler.
        if (isRunning()) {
            showToast(getWaitForResponseString());
        } else {
            int id = v.getId();
            if (id == R.id.llPaymentWrapper) {
                try {
                    addFragment(PaymentOverviewFragment.newInstance(getDocument(), getDocument().getType(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else if (id == R.id.llContentWrapper) {
                try {
                    addFragment(EditRecurringInvoiceContentFragment.newInstance(getDocument(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else {
                super.onClick(v);
            }
        }
    }

    @StringRes
    protected abstract int getWaitForResponseString();

    @Override
    protected void refreshContentValue() {
        // Uses the document date as the summary of the content row. When that text is not a usable
        // string, the pending title is shown instead.
        String content = getDocument().getDateAsText();
        if (!StringHandler.isGoodString(content)) {
            content = getString(R.string.edit_document_screen_pending_title);
        }

        if (txtContentValue != null) {
            txtContentValue.setText(content);
        }
    }

    @Override
    protected void onTextWrapperClicked() {

        try {
            addFragment(EditDocumentDocumentTextsListFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected void onClientClicked() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads from the arguments on first creation and from the saved state on recreation.
        if (savedInstanceState == null) {

            mInvoice = (RecurringInvoice) getArguments().getSerializable("KEY_DOCUMENT");
        } else {
            mInvoice = (RecurringInvoice) savedInstanceState.getSerializable("KEY_DOCUMENT");
        }

        // Registers the subscriber below so change events from the child fragments reach this
        // screen.
        addEventReciever(new EditRecurringInvoiceFragmentEventReciever());
    }

    public RecurringInvoiceService getRecurringInvoiceService() throws RecurringInvoiceService.RecurringInvoiceServiceException {
        // Created once on first use with this fragment as its callback.
        if (mInvoiceService == null) {
            mInvoiceService = RecurringInvoiceService.create(this);
        }
        return mInvoiceService;
    }

    @Override
    public void onCancelled(ResponseInfo responseInfo) {

    }

    @Override
    public void onResultRefreshListItems(ResponseList<RecurringInvoice> items) {

    }


    /**
     * Accepts only events from this flow and passes the event's invoice to refreshUI.
     */
    private class EditRecurringInvoiceFragmentEventReciever {
        @Subscribe
        public void onEventRecurringInvoiceContentChanged(EditRecurringInvoiceContentFragment.EventRecurringInvoiceContentChanged event) {
            if (getFlowId() == event.getFlowId()) {
                refreshUI(event.getRecurringInvoice());
            }
        }

        @Subscribe
        public void onEventPaymentChanged(PaymentOverviewFragment.EventPaymentChanged event) {
            if (getFlowId() == event.getFlowId()) {
                refreshUI(event.getInvoice());
            }
        }
    }

    @Override
    protected void setDocument(SIDocument doc) {
        // Casts the document to RecurringInvoice, so any other SIDocument subtype throws
        // ClassCastException.
        mInvoice = (RecurringInvoice) doc;
    }


    @Override
    protected void setupUI(View view) {

        // Hides the workflow spacer and shows the payment row and its spacer before the superclass
        // setup runs.
        view.findViewById(R.id.spacerWorkflowProcess).setVisibility(View.GONE);
        View paymentWrapper = view.findViewById(R.id.llPaymentWrapper);
        paymentWrapper.setOnClickListener(this);
        paymentWrapper.setVisibility(View.VISIBLE);
        view.findViewById(R.id.spacerPayment).setVisibility(View.VISIBLE);
        super.setupUI(view);
    }

    @NonNull
    @Override
    public RecurringInvoice getDocument() {
        return mInvoice;
    }

    public void setRecurringInvoice(RecurringInvoice document) {
        mInvoice = document;
    }


    @Override
    protected void startRequestSave() {

    }
}
