/*
 * A read-only variant of the register-payment screen. Row clicks and the options menu do nothing,
 * save reports itself handled, and edit mode is off.
 */
package ch.ls.si.view.document.register_payment;

import android.view.Menu;
import android.view.MenuInflater;

import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Payment;

public class UpdateRegisterPaymentFragment extends RegisterPaymentFragment {

    @Override
    protected void onRowClicked(Object id) {

    }

    @Override
    protected boolean onSaveActionClicked() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        // The title is empty when there is no payment or the payment has no type. Otherwise it is
        // the type's title, resolved against the activity.
        String title = "";
        if(getPayment() != null) {
            title = getPayment().getType() != null ? getPayment().getType().getTitle(getActivity()) : "";
        }
        return title;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    public static UpdateRegisterPaymentFragment newInstance(NonrecurringInvoice invoice,
                                                            Payment payment) {
        // Both objects are required and are passed to setupArgs, which stores them on the new
        // fragment.
        if (payment == null || invoice == null) {
            throw new IllegalArgumentException("must pass bundle");
        }

        UpdateRegisterPaymentFragment fragment = new UpdateRegisterPaymentFragment();
        setupArgs(invoice, payment, fragment);
        return fragment;
    }
}
