/*
 * Lets the user choose the PaymentType of one Payment from every PaymentType value. newInstance
 * puts the payment in the arguments. onCreate restores it from the saved state when present, else
 * from those arguments. setupAdapterRow checks the row matching the payment's current type and
 * unchecks the others. onRowSelected stores a newly chosen type in the payment, redraws the list,
 * and posts EventPaymentChanged so the overview's type row updates.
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
import ch.ls.si.model.enums.PaymentType;

/**
 * A simple EnumOptionsFragment subclass.
 */
public class RegisterPaymentTypeFragment extends EnumOptionsFragment {
    private static final String TAG = RegisterPaymentTypeFragment.class.getSimpleName();
    private Payment mPayment;

    protected Payment getPayment() {
        return mPayment;
    }



    /**
     * @param payment (not null)
     */
    public static RegisterPaymentTypeFragment newInstance(Payment payment) {
        // A null payment is rejected because setupAdapterRow and onRowSelected both dereference
        // it.
        if (payment == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(Payment.class.getSimpleName(), payment);
        RegisterPaymentTypeFragment fragment = new RegisterPaymentTypeFragment();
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
        return getString(R.string.type);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        PaymentType option = (PaymentType) item;
        // Enum constants are compared with ==. When the payment's type is null, no row is checked.
        if (option == getPayment().getType()) {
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
        // The list items are the PaymentType constants from getEnumValues, so the item at the
        // tapped position is the chosen type.
        PaymentType contact = (PaymentType) listView.getItemAtPosition(position);
        Payment client = getPayment();
        // Reselecting the current type is a no-op: no redraw and no event.
        if (client.getType() != contact) {
            client.setType(contact);
            mAdapter.notifyDataSetChanged();
            SimpleBus.getBus().post(new EventPaymentChanged(getPayment()));
        }
    }

    @Override
    protected PaymentType[] getEnumValues() {
        // Rows appear in the declaration order of PaymentType, because values() returns the
        // constants in that order.
        return PaymentType.values();
    }
}
