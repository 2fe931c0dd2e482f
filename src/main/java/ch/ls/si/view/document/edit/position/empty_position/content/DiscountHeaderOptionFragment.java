/*
 * Lets the user pick a discount type for a position from a checkbox list and enter a discount
 * amount in a text field. Both are written straight into the Position it was given. The position
 * and a non-zero flow id arrive through newInstance and are restored in onCreate. Each change,
 * whether a new type or a saved amount, posts EventPositionDiscountSelected on the shared
 * SimpleBus.
 */
package ch.ls.si.view.document.edit.position.empty_position.content;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.Position;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.HeaderEnumFragment;

public final class DiscountHeaderOptionFragment extends HeaderEnumFragment {

    private static final String TAG = DiscountHeaderOptionFragment.class.getSimpleName();

    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private int mFlowId;
    private Position mPosition;

    protected Position getPosition() {
        return mPosition;
    }

    public static DiscountHeaderOptionFragment newInstance(Position position, int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (position == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        // Zero is rejected because Bundle.getInt returns 0 for a missing key, so a zero flow id
        // could not be told apart from one never stored.
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set here");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_POSITION, position);
        bundle.putInt(KEY_FLOW_ID, flowId);
        DiscountHeaderOptionFragment fragment = new DiscountHeaderOptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Leaving the screen commits whatever amount is in the edit text, so a typed discount is
        // kept when the user backs out.
        if (mHeaderEditText != null) {
            saveFooterData(mHeaderEditText.getText().toString());
        }
        return super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_POSITION, mPosition);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the position is read as it was
        // at the last save rather than as first passed to newInstance.
        if (savedInstanceState != null) {
            mPosition = (Position) savedInstanceState.getSerializable(KEY_POSITION);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mPosition = (Position) getArguments().getSerializable(KEY_POSITION);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.discount);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        DiscountType discountType = (DiscountType) item;
        String txt = discountType.title(getActivity());
        viewHolder.label.setText(txt);
        // Only the row whose enum equals the position's current discount type gets the checked
        // icon; every other row is drawn unchecked.
        if (discountType == getPosition().getDiscountType()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Position pos = getPosition();
        DiscountType type = (DiscountType) listView.getItemAtPosition(position);
        // Reselecting the type already set does nothing, so no refresh and no duplicate event are
        // sent.
        if (pos.getDiscountType() != type) {
            pos.discount_type = type;
            mAdapter.notifyDataSetChanged();
            SimpleBus.getBus().post(new EventPositionDiscountSelected());
        }
    }


    @Override
    protected Enum<?>[] getEnumValues() {
        return DiscountType.values();
    }

    @Override
    protected String getFooterValue() {
        return StringHandler.getInPrettyFormatEditText(getPosition().discount);
    }

    @Override
    protected boolean saveFooterData(String text) {
        boolean result = true;
        try {
            Position pos = getPosition();
            // An empty field resets the discount to 0.0f without parsing, e.g. clearing the text
            // stores 0.0f. The event below is posted in either branch, even if the value did not
            // change.
            if(StringHandler.isEmptyString(text)) {
                pos.discount = 0.0f;
            }else {
                pos.discount = StringHandler.floatFromStringOrZero(text);
            }
            SimpleBus.getBus().post(new EventPositionDiscountSelected());
        } catch (NumberFormatException e) {
            // If parsing throws, the discount keeps its previous value, no event is posted, the
            // user sees a toast and false is returned.
            Toast.makeText(getActivity(), getString(R.string.wrong_format), Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * A non-static inner class whose constructor reads the outer fragment's fields, so it must be
     * built after onCreate has filled them. It holds the same Position object the fragment edits.
     */
    public class EventPositionDiscountSelected extends EventBase {

        private final int flowId;
        private final Position position;

        public EventPositionDiscountSelected() {
            super(DiscountHeaderOptionFragment.this);
            flowId = mFlowId;
            position = mPosition;

        }

        public int getFlowId() {
            return flowId;
        }

        public Position getPosition() {
            return position;
        }
    }

}
