/*
 * Shows one Payment of a NonrecurringInvoice as an overview of six rows and opens a separate
 * editor fragment for each row. setupArgs puts the invoice and payment in the arguments. onCreate
 * restores them, from the saved state when present, and registers a receiver for
 * EventPaymentChanged. When an editor posts a change whose sender is this exact payment object,
 * the receiver refreshes the adapter. Subclasses implement onSaveActionClicked and can reach a
 * PaymentService through getService. Its delegate callbacks hide the progress indicator, then
 * either pop the screen after a save or hand errors to the base.
 */
package ch.ls.si.view.document.register_payment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.fragments.OverviewFragment;
import ch.ls.core.helpers.ActionBarHandlable;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.JodaHandler;
import ch.ls.si.controller.events.EventPaymentChanged;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Payment;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.PaymentService;
import ch.ls.si.utilities.SIDialogMaker;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * A simple {@link OverviewFragment} subclass.
 */
public abstract class RegisterPaymentFragment extends OverviewFragment
        implements ActionBarHandlable, PaymentService.PaymentServiceDelegate {



    private NonrecurringInvoice mNonrecurringInvoice;
    private Payment mPayment;
    private OverviewAdapter mAdapter;
    private PaymentService mPaymentService;

    /**
     * Subclass factories use this in place of the base-class newInstance. The keys must match
     * those read in onCreate and written in onSaveInstanceState.
     */
    protected static void setupArgs(NonrecurringInvoice invoice,Payment payment,RegisterPaymentFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Payment.class.getSimpleName(), payment);
        bundle.putSerializable(NonrecurringInvoice.class.getSimpleName(), invoice);
        fragment.setArguments(bundle);
    }

    @Override
    final protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
     }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Payment.class.getSimpleName(), mPayment);
        outState.putSerializable(NonrecurringInvoice.class.getSimpleName(), mNonrecurringInvoice);
        super.onSaveInstanceState(outState);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPayment = (Payment) savedInstanceState.getSerializable(Payment.class.getSimpleName());
            mNonrecurringInvoice = (NonrecurringInvoice)
                    savedInstanceState.getSerializable(NonrecurringInvoice.class.getSimpleName());
        } else {
            mPayment = (Payment) getArguments().getSerializable(Payment.class.getSimpleName());
            mNonrecurringInvoice = (NonrecurringInvoice)
                    getArguments().getSerializable(NonrecurringInvoice.class.getSimpleName());
        }

        // Registers the inner receiver, whose @Subscribe method reacts to edits made in the editor
        // fragments.
        addEventReciever(new RegisterPaymentEventReciever());
    }

    @Override
    protected void handleBackButtonClick() {
        // Pressing back asks the user to confirm discarding edits instead of leaving the screen
        // directly.
        showConfirmDiscardDialog();
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    public void onError(@NonNull ResponseInfo resApi, @Nullable String result) {
        // The progress indicator is hidden before the base handles the error, so a failed request
        // does not leave it showing.
        showProgress(false);
        super.onError(resApi, result);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int itemId = item.getItemId();
        // Only the save item is handled here, and its result is whatever onSaveActionClicked
        // returns. Every other item goes to the base.
        return itemId == R.id.action_save ? onSaveActionClicked()
                : super.onOptionsItemSelected(item);
    }

    protected abstract boolean onSaveActionClicked();

    protected NonrecurringInvoice getInvoice() {
        return mNonrecurringInvoice;
    }

    protected PaymentService getService() {
        // Created once, on first use, with this fragment as the delegate, so onPaymentSaved,
        // onError and the other callbacks arrive here.
        if (mPaymentService == null) {
            mPaymentService = PaymentService.createForDelegate(this);
        }
        return mPaymentService;
    }

    @Override
    protected List<OverviewRow> getRows() {
        List<OverviewRow> rows = new ArrayList<OverviewRow>();
        Payment p = getPayment();
        LocalDate date = p.getDate();
        // A payment without a date is given the invoice date, and that date is written into the
        // payment itself. If the invoice throws SIDocumentException, date stays null and is passed
        // to getConvertForUI as null.
        if (date == null) {
            try {
                p.setDate(getInvoice().getDate());
                date = p.getDate();
            } catch (SIDocument.SIDocumentException e) {
                // ignore
            }
        }
        String txt = JodaHandler.getConvertForUI(date);
        // The order of the adds fixes the list order: date, amount, type, payment method, note,
        // keep status. Each row's OverviewRowId selects its editor in onRowClicked.
        rows.add(new OverviewRow(R.string.date, txt, OverviewRowId.DATE));
        rows.add(new OverviewRow(R.string.amount, p.getAmountAsText(), OverviewRowId.AMOUNT));
        rows.add(new OverviewRow(R.string.type, p.getTypeAsString(getActivity()), OverviewRowId.TYPE));
        rows.add(new OverviewRow(R.string.payment_method, p
                .getPaymentMethodAsText(getActivity()),
                OverviewRowId.PAYMENT_METHOD));
        rows.add(new OverviewRow(R.string.note, p.getNote(), OverviewRowId.NOTES));
        rows.add(new OverviewRow(R.string.keep_status, p
                .getThenAsText(getActivity()), OverviewRowId.THEN));
        return rows;
    }

    protected Payment getPayment() {
        return mPayment;
    }

    @Override
    protected void onRowClicked(Object item) {
        OverviewRow row = (OverviewRow)item;
        Payment p = getPayment();
        // Each editor is created with the same payment p. The date editor also gets the invoice,
        // which it uses as its fallback date source.
        switch (row.type) {
            case DATE:
                addFragment(RegisterPaymentDatePickerFragment.newInstance(getInvoice(), p));
                break;
            case AMOUNT:
                addFragment(RegisterPaymentAmountFragment.newInstance(p));
                break;
            case TYPE:
                addFragment(RegisterPaymentTypeFragment.newInstance(p));
                break;
            case PAYMENT_METHOD:
                addFragment(RegisterPaymentPaymentMethodFragment.newInstance(p));
                break;
            case NOTES:
                addFragment(RegisterPaymentNotesFragment.newInstance(p));
                break;
            case THEN:
                addFragment(RegisterPaymentThenFragment.newInstance(p));
                break;
            default:
                // Reached by any OverviewRowId that getRows does not build, and it throws.
                throw new UnsupportedOperationException("operation not supported");
        }
    }

    @Override
    public String getActionBarTitle() {
        // For an invoice id of 42, the title is the payment string followed by " 42".
        return getString(R.string.payment) + " " + String.valueOf(getInvoice().getId());
    }


    @Override
    protected OverviewAdapter getAdapter() {
        if (mAdapter == null) {
            // Created lazily and then reused, so the receiver and the list always refer to the
            // same adapter.
            mAdapter = new OverviewAdapter();
        }
        return mAdapter;
    }

    @Override
    public void onPaymentsFetched(ArrayList<Payment> items) {
        //in this case we don't mind
    }

    @Override
    public void onPaymentSaved(Payment p) {
        showProgress(false);
        // After a successful save, the progress indicator is hidden and this screen is popped off
        // the back stack.
        popBackStack();
    }

    @Override
    public void onPaymentRemoved(Payment payment) {
    }

    private class RegisterPaymentEventReciever {
        @Subscribe
        public void onEventPaymentChanged(EventPaymentChanged event) {
            Payment p = getPayment();
            // Compared by identity: only an event whose sender is this exact payment object
            // triggers a refresh. Events from other payment objects are ignored.
            if (p == event.sender) {
                OverviewAdapter adapter = getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
