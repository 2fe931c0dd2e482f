/*
 * Lets the user pick the date of one Payment, using its NonrecurringInvoice as the source of a
 * default. newInstance requires both objects and puts them in the arguments under their class
 * simple names. onCreate restores them from the saved state when present, else from the arguments.
 * getDate chooses the date to show: the payment's own date, else the invoice's date, else today.
 * onSetNewDate writes the chosen date into the payment, and notifyObjectChanged posts
 * EventPaymentChanged so the overview redraws.
 */
package ch.ls.si.view.document.register_payment;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.DatePickerFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventPaymentChanged;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Payment;
import ch.ls.si.model.SIDocument;

import org.joda.time.LocalDate;

/**
 * A simple DatePickerFragment subclass.
 */
public final class RegisterPaymentDatePickerFragment extends DatePickerFragment {
    private static final String TAG = RegisterPaymentDatePickerFragment.class.getSimpleName();
    /**
     * Only read as a fallback date source when the payment has no date of its own.
     */
    private NonrecurringInvoice mNonrecurringInvoice;
    private Payment mPayment;

    /**
     * @param invoice (not null)
     * @param payment (not null)
     */
    public static RegisterPaymentDatePickerFragment newInstance(NonrecurringInvoice invoice,Payment payment) {
        // Both objects are required: getDate reads the invoice, and every override reads the
        // payment.
        if (payment == null || invoice == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(Payment.class.getSimpleName(), payment);
        bundle.putSerializable(NonrecurringInvoice.class.getSimpleName(), invoice);
        RegisterPaymentDatePickerFragment fragment = new RegisterPaymentDatePickerFragment();
        fragment.setArguments(bundle);
        return fragment;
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
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.date);
    }

    @Override
    protected void onSetNewDate(int year, int monthOfYear, int dayOfMonth) {
        // Joda's LocalDate takes monthOfYear in the range 1 to 12, so March must arrive as 3. An
        // impossible date, such as day 31 of month 4, makes the constructor throw.
        mPayment.setDate(new LocalDate(year,monthOfYear,dayOfMonth));
    }

    @Override
    protected LocalDate getDate() {
        // The invoice date is only returned here, not written into the payment.
        // RegisterPaymentFragment.getRows is what stores it.
        LocalDate date = mPayment.getDate();
        if (date == null) {
            try {
                date = getInvoice().getDate();
                // A change event is posted only on this invoice fallback path. The fallback to
                // today below posts nothing.
                notifyObjectChanged();
            } catch (SIDocument.SIDocumentException e) {
                // When the invoice cannot supply a date, today's date is shown instead.
                date = LocalDate.now();
            }

        }
        return date;
    }

    private NonrecurringInvoice getInvoice() {
        return mNonrecurringInvoice;
    }

    @Override
    protected void notifyObjectChanged() {
        SimpleBus.getBus().post(new EventPaymentChanged(mPayment));
    }
}
