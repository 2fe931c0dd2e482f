/*
 * Shows every AcceptOnline value as a checkbox row and checks the one equal to the offer's current
 * value. Tapping a different row writes that value into the held offer, redraws the list and posts
 * an EventDocumentAcceptOnlineChanged on SimpleBus carrying the flow id and offer. The offer and
 * flow id are read from the arguments set by newInstance on first creation, and from saved state
 * after recreation.
 */
package ch.ls.si.view.document.edit.accept_online;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Offer;
import ch.ls.si.model.enums.AcceptOnline;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EDAcceptOnlineOptionFragment extends EnumOptionsFragment
{
    private final static String TAG = EDAcceptOnlineOptionFragment.class.getSimpleName();
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private static final String KEY_OFFER = "KEY_OFFER";
    private Offer mOffer;
    private int mFlowId;

    protected Offer getOffer() {
        return mOffer;
    }

    /**
     * A null offer or a zero flow id is rejected before any Bundle is built. Zero counts as not
     * set because Bundle.getInt returns 0 for a missing key, so onCreate could not tell a missing
     * id from a real one.
     */
    public static EDAcceptOnlineOptionFragment newInstance(Offer offer, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {

        if (offer == null)
            throw new WrongFragmentArgumentsException("must pass bundle");

        if (flowId == 0)
            throw new FlowIdNotSetException("flow id must not be zero");

        Bundle b = new Bundle();
        b.putSerializable(KEY_OFFER, offer);
        b.putInt(KEY_FLOW_ID, flowId);

        EDAcceptOnlineOptionFragment fragment = new EDAcceptOnlineOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The edited offer is saved because onCreate reads saved state before arguments, so a
        // value chosen in onRowSelected survives recreation instead of reverting to the argument
        // copy.
        outState.putSerializable(KEY_OFFER, mOffer);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority; the arguments are only read on first creation.
        if (savedInstanceState != null) {
            mOffer = (Offer) savedInstanceState.getSerializable(KEY_OFFER);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mOffer = (Offer) getArguments().getSerializable(KEY_OFFER);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.accept_online);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder vh) {
        AcceptOnline option = (AcceptOnline) item;
        String txt = option.getTitle(getActivity());
        vh.label.setText(txt);

        // The == test is reliable because AcceptOnline is an enum. At most one row is checked;
        // none is checked if the offer's value matches no constant.
        if (option == getOffer().getAcceptOnline())
            vh.iv.setImageResource(R.drawable.ic_checkbox_checked);
        else
            vh.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
    }

    @Override
    protected void onRowSelected(int position)
    {
        Log.v(TAG, "onRowSelected");

        AcceptOnline acceptonline = (AcceptOnline) listView.getItemAtPosition(position);
        Offer offer = getOffer();
        // Tapping the already-selected row returns here, so nothing is redrawn and no event is
        // posted.
        if (offer.acceptonline == acceptonline)
            return;

        offer.acceptonline = acceptonline;

        // Redraws every row so setupAdapterRow moves the checked icon to the new value.
        mAdapter.notifyDataSetChanged();

        // The event is built after the offer is changed, so its constructor reads the updated
        // offer and this fragment's flow id.
        SimpleBus.getBus().post(new EDAcceptOnlineOptionFragment.EventDocumentAcceptOnlineChanged());
    }

    @Override
    protected AcceptOnline[] getEnumValues() {
        return AcceptOnline.values();
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * As an inner class, its constructor reads the enclosing fragment's flow id and offer at the
     * moment it is built, and passes the fragment as the source.
     */
    public class EventDocumentAcceptOnlineChanged extends EventBase {

        private final int flowId;
        private final Offer offer;

        public EventDocumentAcceptOnlineChanged() {
            super(EDAcceptOnlineOptionFragment.this);
            flowId = EDAcceptOnlineOptionFragment.this.getFlowId();
            offer = EDAcceptOnlineOptionFragment.this.getOffer();
        }

        public int getFlowId() {
            return flowId;
        }

        public Offer getOffer() {
            return offer;
        }
    }
}
