/*
 * Edits the amount of one Payment through a numeric text field. newInstance stores the payment in
 * the fragment arguments. onCreate restores it from the saved state when there is one, and
 * otherwise from those arguments. getCurrentValueAsText supplies the starting text and setNewValue
 * parses the entered text into the amount. notifyItemUpdated posts EventPaymentChanged, which the
 * payment overview listens for to redraw its rows.
 */
package ch.ls.si.view.document.register_payment;

import static android.text.InputType.TYPE_CLASS_NUMBER;
import static android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.controller.events.EventPaymentChanged;
import ch.ls.si.model.Payment;

/**
 * A simple EditTextFragment subclass.
 */
public final class RegisterPaymentAmountFragment extends EditTextFragment {
    private static final String TAG = RegisterPaymentAmountFragment.class.getSimpleName();
    private Payment mPayment;

    protected Payment getPayment() {
        return mPayment;
    }

    /**
     * @param payment (not null)
     */
    public static RegisterPaymentAmountFragment newInstance(Payment payment) {
        // A null payment is rejected here because onCreate reads it back and every override
        // dereferences it through getPayment.
        if (payment == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle bundle = new Bundle();
        // The key is the simple name of Payment. onCreate and onSaveInstanceState use the same
        // key, so all three places must stay in step.
        bundle.putSerializable(Payment.class.getSimpleName(), payment);
        RegisterPaymentAmountFragment fragment = new RegisterPaymentAmountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // On recreation, onCreate prefers this saved payment over the one in the arguments.
        outState.putSerializable(Payment.class.getSimpleName(), mPayment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPayment = (Payment) savedInstanceState.getSerializable(Payment.class.getSimpleName());
        } else {
            mPayment = (Payment) getArguments().getSerializable(Payment.class.getSimpleName());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.payment);
    }


    @Override
    protected boolean setNewValue(String text) {
        boolean success = false;
        try {
            // If parsing throws NumberFormatException, setAmount is never reached. The error is
            // logged and false is returned, so the amount keeps its previous value.
            getPayment().setAmount(StringHandler.floatFromStringOrZero(text));
            success = true;
        } catch (NumberFormatException e) {
            Log.e(TAG,"NumberFormatException",e);
        }
        return success;
    }

    @Override
    protected String getCurrentValueAsText() {
        return StringHandler.getInPrettyFormatEditText(getPayment().getAmount());
    }

    @Override
    protected void onEditTextCreated(EditText et) {
        // The number class combined with the decimal flag gives a numeric keyboard that accepts a
        // decimal point, e.g. "12.50". The signed flag is not set, so no minus sign is offered.
        et.setInputType(TYPE_NUMBER_FLAG_DECIMAL|TYPE_CLASS_NUMBER);
    }

    @Override
    protected void notifyItemUpdated() {
        //just post the event, money value
        SimpleBus.getBus().post(new EventPaymentChanged(getPayment()));
    }
}
