/*
 * Shows every CostUnit.Status as a checkbox row, checks the row equal to the cost unit's current
 * status, and on tapping a different row stores that status and posts a change event. Creation,
 * argument validation, restore and save follow the same pattern as the description editor: a
 * nonzero flow id and the cost unit travel through the arguments and the saved state.
 * getEnumValues supplies the options, setupAdapterRow draws each row against the live status, and
 * onRowSelected changes the status, refreshes the adapter and notifies listeners.
 */
package ch.ls.si.view.cost_group.costunit.edit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.CostUnit;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public class EditCostUnitStatusEnumFragment extends EnumOptionsFragment  {

    private static final String TAG = EditCostUnitStatusEnumFragment.class.getSimpleName();

    private static final String KEY_COST_UNIT = "KEY_COST_UNIT";
    private static final String KEY_FLOW_ID   = "KEY_FLOW_ID";

    // member vars
    // -----------------------------------------------------------------------------------------------------------------

    private CostUnit mCostUnit;
    private int      mFlowId;

    @NonNull
    protected CostUnit getCostUnit() {
        return mCostUnit;
    }

    /**
     * A null cost unit throws WrongFragmentArgumentsException and a zero flow id throws
     * FlowIdNotSetException, so every fragment built here holds both.
     */
    public static EditCostUnitStatusEnumFragment newInstance(@NonNull CostUnit costUnit, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (costUnit == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
			throw new FlowIdNotSetException("flow id is zero");
		}
        
        Bundle b = new Bundle();
        b.putSerializable(KEY_COST_UNIT, costUnit);
        b.putInt(KEY_FLOW_ID, flowId);

        EditCostUnitStatusEnumFragment fragment = new EditCostUnitStatusEnumFragment();
        fragment.setArguments(b);
        return fragment;
    }

    // lifecycle
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current status choice along with the flow id, so a recreated screen keeps the
        // selection.
        outState.putSerializable(KEY_COST_UNIT, mCostUnit);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state wins over the arguments; the arguments branch needs the fragment to come
        // from newInstance.
        if (savedInstanceState != null) {
            mCostUnit = (CostUnit) savedInstanceState.getSerializable(KEY_COST_UNIT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mCostUnit = (CostUnit) getArguments().getSerializable(KEY_COST_UNIT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @NonNull
    @Override
    public String getActionBarTitle() {
        return getString(R.string.status);
    }

    // overrides
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        // The cast expects rows to be CostUnit.Status values, which is what getEnumValues returns.
        CostUnit.Status option = (CostUnit.Status) item;

        // getTitle is used as a string resource id for the label.
        String txt = getString(option.getTitle());
        viewHolder.label.setText(txt);

        CostUnit cu = getCostUnit();
        CostUnit.Status status = cu.getStatus();
        // Enum constants are compared by identity, so exactly one row is checked when the status
        // is set and none when it is null.
        if (option == status) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        // The option is read back from the list by position, matching the enum order the rows were
        // built from.
        CostUnit.Status option = (CostUnit.Status) listView.getItemAtPosition(position);

        CostUnit cu = getCostUnit();
        CostUnit.Status status = cu.getStatus();
        // Tapping the row that is already checked does nothing: no mutation, no refresh, no event.
        if (status != option) {
            cu.setStatus(option);
            // Refreshing redraws every row, so the old checkmark clears and the new one appears.
            mAdapter.notifyDataSetChanged();
            
			// Posted after setStatus, so a listener reading the event's cost unit already sees the
			// new status.
			SimpleBus.getBus().post(new EventCostUnitStatusChanged());
        }

    }

    @Override
    protected CostUnit.Status[] getEnumValues() {
        // Returns all constants in declaration order, which fixes the row positions used by
        // onRowSelected.
        return CostUnit.Status.values();
    }

	/**
	 * event indicating that the status of the given cost unit has changed
	 */
	public class EventCostUnitStatusChanged extends EventBase {
		/**
		 * Holds the fragment's cost unit reference and flow id captured when the event is
		 * constructed.
		 */
		private final CostUnit costUnit;
		private final int flowId;

		public EventCostUnitStatusChanged() {
			// The fragment is passed to EventBase as the source of the event.
			super(EditCostUnitStatusEnumFragment.this);
			this.flowId = mFlowId;
			this.costUnit = mCostUnit;
		}

		public int getFlowId() {
			return flowId;
		}

		public CostUnit getCostUnit() {
			return costUnit;
		}
	}
}
