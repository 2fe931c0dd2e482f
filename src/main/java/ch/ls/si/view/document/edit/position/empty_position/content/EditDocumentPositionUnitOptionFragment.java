/*
 * Lets the user pick a unit for a position from a list of UnitType objects. newInstance keeps only
 * the unit types matching the position's merchandise type. That filtered list, the position and
 * the flow id travel in the arguments bundle and are restored in onCreate. The private
 * UnitsOptionAdapter reads the shared mUnitTypes list for its rows and checks the row whose id
 * equals the position's unit. Picking a different unit writes it into the position and posts
 * EventPositionUnitSelected on the SimpleBus. onUnitTypesFetched can later swap in a new list.
 */
package ch.ls.si.view.document.edit.position.empty_position.content;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.ScreenNotReadyException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;
import java.util.List;

public final class EditDocumentPositionUnitOptionFragment extends OptionsFragment implements
        UnitTypeService.UnitTypeServicable {

    private static final String TAG = EditDocumentPositionUnitOptionFragment.class.getSimpleName();

    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_UNIT_TYPES = "KEY_UNIT_TYPES";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * Created lazily by getAdapter. onRowSelected uses this field directly, so getAdapter must
     * already have run when a row is selected.
     */
    private UnitsOptionAdapter mAdapter;
    /**
     * One list shared by the fragment and its adapter: the adapter reads it, creates it when null
     * and replaces it in setItems.
     */
    private ArrayList<UnitType> mUnitTypes;

    private int mFlowId;

    private Position mPosition;

    protected Position getPosition() {
        return mPosition;
    }

    public static EditDocumentPositionUnitOptionFragment newInstance(Position position,
            ArrayList<UnitType> unitTypes, int flowId) throws ScreenNotReadyException,
            WrongFragmentArgumentsException, FlowIdNotSetException {
        // The checks run in this order, so missing unit types are reported before a missing
        // position or flow id.
        if (unitTypes == null) {
            throw new ScreenNotReadyException("unit types must be fetched");
        }
        if (position == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }
        Bundle bundle = new Bundle();
        //trim the  unit types according to the positions type

        ArrayList<UnitType> matchingUnitTypes = new ArrayList<UnitType>();

        // Keeps units whose type equals the position's type or is BOTH. For example, of three
        // units typed as the position, as BOTH and as another type, the first two are kept. When
        // getType throws TypeNotSetException that unit is skipped. Because position.getType is
        // called first in the condition, a position that always throws yields an empty list.
        for (UnitType unitType : unitTypes) {
            try {
                if (position.getType() == unitType.getType()
                        || unitType.getType() == Merchandise.Type.BOTH) {
                    matchingUnitTypes.add(unitType);
                }
            } catch (TypeNotSetException e) {
            }
        }

        bundle.putSerializable(KEY_UNIT_TYPES, matchingUnitTypes);

        bundle.putSerializable(KEY_POSITION, position);
        bundle.putInt(KEY_FLOW_ID, flowId);
        EditDocumentPositionUnitOptionFragment fragment = new EditDocumentPositionUnitOptionFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putSerializable(KEY_POSITION, mPosition);
        outState.putSerializable(KEY_UNIT_TYPES, mUnitTypes);
        outState.putInt(KEY_FLOW_ID, mFlowId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. Both hold the already filtered unit
        // list, so it is never filtered again here.
        if (savedInstanceState != null) {
            mPosition = (Position) savedInstanceState.getSerializable(KEY_POSITION);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
            mUnitTypes = (ArrayList<UnitType>) savedInstanceState.getSerializable(KEY_UNIT_TYPES);
        } else {

            mPosition = (Position) getArguments().getSerializable(KEY_POSITION);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            mUnitTypes = (ArrayList<UnitType>) getArguments().getSerializable(KEY_UNIT_TYPES);
        }
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.unit);
    }

    public int getFlowId() {
        return mFlowId;
    }

    @Override
    protected UnitsOptionAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new UnitsOptionAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        UnitType unit = (UnitType) listView.getItemAtPosition(position);
        Position pos = getPosition();
        UnitType ut = pos.getUnitType();
        // A position without a unit always accepts the pick. Otherwise equals decides, and
        // choosing the current unit again posts nothing.
        if (ut == null || !ut.equals(unit)) {
            getPosition().unit = unit;
            mAdapter.notifyDataSetChanged();
            SimpleBus.getBus().post(new EventPositionUnitSelected());
        }
    }

    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {
        // Replaces the list with the items exactly as given, without the type filter that
        // newInstance applies, then redraws the rows.
        UnitsOptionAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public class EventPositionUnitSelected extends EventBase {

        private final int flowId;

        private final Position position;

        public EventPositionUnitSelected() {
            super(EditDocumentPositionUnitOptionFragment.this);
            flowId = EditDocumentPositionUnitOptionFragment.this.getFlowId();
            position = EditDocumentPositionUnitOptionFragment.this.getPosition();
        }

        public int getFlowId() {
            return flowId;
        }

        public Position getPosition() {
            return position;
        }
    }

    /**
     * Backs the list with the outer fragment's mUnitTypes rather than a copy, so any replacement
     * of that field shows up in the rows.
     */
    private class UnitsOptionAdapter extends OptionsAdapter {
        private UnitsOptionAdapter() {
            super(EditDocumentPositionUnitOptionFragment.this.getActivity());
        }

        @Override
        public int getCount() {
            return getUnits().size();
        }

        private List<UnitType> getUnits() {
            // Creates an empty list on first access when none was restored, so getCount returns 0
            // instead of failing on null.
            if (mUnitTypes == null) {
                mUnitTypes = new ArrayList<UnitType>();
            }
            return mUnitTypes;
        }

        @Override
        public Object getItem(int position) {
            UnitType ut = getUnits().get(position);
            return ut;
        }

        @Override
        protected void setupRow(int position, Object item,
                OptionsViewHolder viewHolder) {
            UnitType unit = (UnitType) item;
            UnitType ut = EditDocumentPositionUnitOptionFragment.this.getPosition().getUnitType();
            // Matches by id. A position with no unit leaves every row unchecked.
            if (ut != null && unit.getId() == ut.getId()) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
            String txt = unit.getName();
            viewHolder.label.setText(txt);

        }

        /**
         * Assigns the fragment's field itself, so getUnits and a later onSaveInstanceState both
         * use the new list.
         */
        public void setItems(ArrayList<UnitType> items) {
            mUnitTypes = items;
        }
    }
}
