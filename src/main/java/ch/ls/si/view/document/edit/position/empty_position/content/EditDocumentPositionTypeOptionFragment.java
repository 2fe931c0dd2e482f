/*
 * Shows merchandise types as a checkbox list and writes the chosen one into a position. The
 * position and a non-zero flow id come through newInstance and are restored in onCreate. Selecting
 * a different type updates the position, refreshes the list and posts EventTypeSelected on the
 * SimpleBus. TypeNotSetException from the position's getType is caught wherever the current type
 * is read, so a position without a type can still be shown and edited.
 */
package ch.ls.si.view.document.edit.position.empty_position.content;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentPositionTypeOptionFragment extends EnumOptionsFragment {

    private static final String TAG = EditDocumentPositionTypeOptionFragment.class.getSimpleName();

    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private static final String KEY_POSITION = "KEY_POSITION";

    private int mFlowId;
    private Position mPosition;

    protected Position getPosition() {
        return mPosition;
    }

    public static EditDocumentPositionTypeOptionFragment newInstance(Position position, int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (position == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        // Zero is rejected since Bundle.getInt returns 0 for a missing key, making an unset flow
        // id indistinguishable from a stored zero.
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_POSITION, position);
        bundle.putInt(KEY_FLOW_ID, flowId);
        EditDocumentPositionTypeOptionFragment fragment = new EditDocumentPositionTypeOptionFragment();
        fragment.setArguments(bundle);
        return fragment;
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
        // Saved state is read first, so after recreation the position reflects the state at the
        // last save rather than the original arguments.
        if (savedInstanceState != null) {
            mPosition = (Position) savedInstanceState.getSerializable(KEY_POSITION);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }else {
            mPosition = (Position) getArguments().getSerializable(KEY_POSITION);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.type);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        Merchandise.Type clientType = (Merchandise.Type) item;
        String txt = clientType.getTitle(getActivity());
        viewHolder.label.setText(txt);
        // When getType throws TypeNotSetException, neither branch runs and no icon is set for this
        // row.
        try {
            if (clientType == getPosition().getType()) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
        } catch (TypeNotSetException e) {
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Merchandise client = getPosition();
        Merchandise.Type type = (Merchandise.Type) listView.getItemAtPosition(position);
        // Stays null when getType throws, so any row picked then counts as a change and is
        // applied.
        Merchandise.Type current = null;
        try {
            current = client.getType();
        } catch (TypeNotSetException e) {
        }
        // Enum identity comparison: only a real change updates the position, redraws the rows and
        // posts an event; picking the current type again does nothing.
        if (current != type) {
            client.setType(type);
            mAdapter.notifyDataSetChanged();
            SimpleBus.getBus().post(new EventTypeSelected());
        }
    }

    @Override
    protected Enum<?>[] getEnumValues() {
        // The rows come from realValues() rather than values(), so only the constants that method
        // returns can be chosen.
        return Merchandise.Type.realValues();
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Snapshots the flow id and the Position reference from the outer fragment at construction; it
     * must be created after onCreate has set them.
     */
    public class EventTypeSelected extends EventBase {

        private final int flowId;
        private final Position position;

        public EventTypeSelected() {
            super(EditDocumentPositionTypeOptionFragment.this);
            flowId = EditDocumentPositionTypeOptionFragment.this.getFlowId();
            position = EditDocumentPositionTypeOptionFragment.this.getPosition();

        }

        public int getFlowId() {
            return flowId;
        }

        public Position getPosition() {
            return position;
        }
    }

}
