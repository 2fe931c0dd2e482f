/*
 * Registers a new payment against a non-recurring invoice. newInstance rejects a missing invoice
 * or payment and stores both through setupArgs. The save action shows progress and hands both to
 * the PaymentService create request.
 */
package ch.ls.si.view.document.register_payment;

import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Payment;
import ch.ls.si.model.service.PaymentService;

/**
 * @see RegisterPaymentFragment
 */
public class CreateRegisterPaymentFragment extends RegisterPaymentFragment {

    /**
     * Create a new instance of this fragment
     */
    public static CreateRegisterPaymentFragment newInstance(NonrecurringInvoice nonrecurringInvoice, Payment payment) {
        if (payment == null || nonrecurringInvoice == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        CreateRegisterPaymentFragment fragment = new CreateRegisterPaymentFragment();
        setupArgs(nonrecurringInvoice, payment, fragment);
        return fragment;
    }

    @Override
    protected boolean onSaveActionClicked() {
        showProgress(true);

        Payment payment = getPayment();
        NonrecurringInvoice invoice = getInvoice();
        PaymentService service = getService();
        service.startRequestCreatePayment(invoice, payment);
        // Returns true as soon as the request is started, without waiting for its answer.
        return true;
    }
}
