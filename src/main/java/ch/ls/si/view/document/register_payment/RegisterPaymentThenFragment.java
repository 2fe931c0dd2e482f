/*
 * Lets the user choose the KeepStatus of one Payment from every KeepStatus value. newInstance puts
 * the payment in the arguments. onCreate restores it from the saved state when present, else from
 * those arguments. setupAdapterRow checks the row matching the payment's current status and
 * unchecks the others. onRowSelected stores a newly chosen status in the payment, redraws the
 * list, and posts EventPaymentChanged so the overview's keep status row updates.
 */
package ch.ls.si.view.document.register_payment;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventPaymentChanged;
import ch.ls.si.model.Payment;
import ch.ls.si.model.enums.KeepStatus;

/**
 * A simple EnumOptionsFragment subclass.
 */
public final class RegisterPaymentThenFragment extends EnumOptionsFragment {
    private static final String TAG = RegisterPaymentThenFragment.class.getSimpleName();
    private Payment mPayment;


    protected Payment getPayment() {
        return mPayment;
    }



    /**
     * @param payment (not null)
     */
    public static RegisterPaymentThenFragment newInstance(Payment payment) {
        // A null payment is rejected because setupAdapterRow and onRowSelected both dereference
        // it.
        if (payment == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(Payment.class.getSimpleName(), payment);
        RegisterPaymentThenFragment fragment = new RegisterPaymentThenFragment();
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
        return getString(R.string.keep_status);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        KeepStatus option = (KeepStatus) item;
        // Enum constants are compared with ==. When the payment's status is null, no row is
        // checked.
        if (option == getPayment().getKeepStatus()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
        String txt = option.getTitle(getActivity());
        viewHolder.label.setText(txt);
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        // The list items are the KeepStatus constants from getEnumValues, so the item at the
        // tapped position is the chosen status.
        KeepStatus contact = (KeepStatus) listView.getItemAtPosition(position);
        Payment p = getPayment();
        // Reselecting the current status is a no-op: no redraw and no event.
        if (p.getKeepStatus() != contact) {
            p.setKeepStatus(contact);
            mAdapter.notifyDataSetChanged();
            SimpleBus.getBus().post(new EventPaymentChanged(getPayment()));
        }
    }

    @Override
    protected KeepStatus[] getEnumValues() {
        // Rows appear in the declaration order of KeepStatus, because values() returns the
        // constants in that order.
        return KeepStatus.values();
    }
}
