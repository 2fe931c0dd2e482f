/*
 * Edits the free-text note of one Payment, using the f_text_area layout instead of the base view.
 * newInstance puts the payment in the arguments under the Payment simple name. onCreate restores
 * it from the saved state when present, else from the arguments. getCurrentValueAsText supplies
 * the current note and setNewValue stores the entered text. notifyItemUpdated posts
 * EventPaymentChanged for the payment overview.
 */
package ch.ls.si.view.document.register_payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventPaymentChanged;
import ch.ls.si.model.Payment;

/**
 * A simple EditTextFragment subclass.
 */
public final class RegisterPaymentNotesFragment extends EditTextFragment {
    private static final String TAG = RegisterPaymentNotesFragment.class.getSimpleName();
    private Payment mPayment;

    protected Payment getPayment() {
        return mPayment;
    }

    /**
     * @param payment (not null)
     */
    public static RegisterPaymentNotesFragment newInstance(Payment payment) {
        // A null payment is rejected because every override dereferences it through getPayment.
        if (payment == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(Payment.class.getSimpleName(), payment);
        RegisterPaymentNotesFragment fragment = new RegisterPaymentNotesFragment();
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is not attached to the container here; the fragment framework
        // attaches the returned view.
        return inflater.inflate(R.layout.f_text_area,container,false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.notes);
    }

    @Override
    protected boolean setNewValue(String text) {
        // Any text, including an empty string, is stored unchanged, so this method never reports
        // failure.
        getPayment().setNotes(text);
        return true;
    }

    @Override
    protected String getCurrentValueAsText() {
        return getPayment().getNote();
    }

    @Override
    protected void onEditTextCreated(EditText et) {
    }

    @Override
    protected void notifyItemUpdated() {
        SimpleBus.getBus().post(new EventPaymentChanged(getPayment()));
    }
}
