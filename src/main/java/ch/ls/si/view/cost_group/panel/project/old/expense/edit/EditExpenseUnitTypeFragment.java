/*
 * Lets the user pick a unit type for an expense from a list of options. newInstance checks its
 * inputs and packs the expense, the unit type service and a nonzero flow id into the fragment
 * arguments. onCreate restores them from saved state or from those arguments, then registers the
 * fragment as a callback on the service. The first getAdapter call creates the adapter and
 * requests unit types; onUnitTypesFetched filters them by the expense's position type and
 * refreshes the list. Choosing a different unit writes it into the expense and posts an event with
 * the flow id and expense on the shared bus.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.helpers.Expense;

import java.util.ArrayList;
import java.util.List;

public final class EditExpenseUnitTypeFragment
        extends OptionsFragment
        implements UnitTypeService.UnitTypeServicable {

    private final static String TAG = EditExpenseUnitTypeFragment.class.getSimpleName();
    private final static String KEY_EXPENSE = "KEY_EXPENSE";
    private final static String KEY_FLOW_ID = "KEY_FLOW_ID";
    private final static String KEY_UNIT_TYPE_SERVICE = "KEY_UNIT_TYPE_SERVICE";

    private Expense mExpense;
    private UnitTypeOptionAdapter mAdapter;
    private UnitTypeService mUnitTypeService;
    private int mFlowId;

    /**
     * Throws a checked exception instead of returning null, so onRowSelected and setupRow must
     * catch it; they report it to Analytics and skip the update.
     */
    protected Expense getExpense() throws EditExpenseUnitTypeFragmentException {
        if ( mExpense == null ) throw new EditExpenseUnitTypeFragmentException("expense is not set");
        return mExpense;
    }

    public static EditExpenseUnitTypeFragment newInstance(Expense expense
                                                        , UnitTypeService unitTypeService
                                                        , int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        // A null expense or service is rejected before a flow id of zero, so when both are wrong
        // the caller gets WrongFragmentArgumentsException.
        if (expense == null || unitTypeService == null ) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id is not set");
        }

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FLOW_ID, flowId);
        bundle.putSerializable(KEY_EXPENSE, expense);
        bundle.putSerializable(KEY_UNIT_TYPE_SERVICE, unitTypeService);
        EditExpenseUnitTypeFragment frag = new EditExpenseUnitTypeFragment();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as newInstance, so onCreate reads saved state and arguments the same
        // way.
        outState.putSerializable(KEY_EXPENSE, mExpense);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        outState.putSerializable(KEY_UNIT_TYPE_SERVICE, mUnitTypeService);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the fragment is recreated, saved state wins over the original arguments.
        if (savedInstanceState != null) {
            mExpense = (Expense) savedInstanceState.getSerializable(KEY_EXPENSE);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
            mUnitTypeService = (UnitTypeService) savedInstanceState.getSerializable(KEY_UNIT_TYPE_SERVICE);
        } else {
            mExpense = (Expense) getArguments().getSerializable(KEY_EXPENSE);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            mUnitTypeService = (UnitTypeService) getArguments().getSerializable(KEY_UNIT_TYPE_SERVICE);
        }

        // This has to come after the fields are restored, because getService only returns
        // mUnitTypeService and would be null before that.
        getService().addCallback(this);
    }

    // <editor-fold desc="Template Code">
    @Override
    public String getActionBarTitle() {
        return getString(R.string.unit);
    }

    @Override
    protected UnitTypeOptionAdapter getAdapter() {
        // The request is made only when the adapter is first created. onUnitTypesFetched calls
        // getAdapter again, but mAdapter is set by then, so no second request is sent.
        if (mAdapter == null) {
            mAdapter = new UnitTypeOptionAdapter();
            UnitTypeService service = getService();
            service.requestUnitTypes();
        }
        return mAdapter;
    }

    protected UnitTypeService getService() {
        return mUnitTypeService;
    }

    @Override
    protected void onRowSelected(int position) {
        try {
            UnitType unit = (UnitType) listView.getItemAtPosition(position);

            final Expense expense = getExpense();
            UnitType currentUnitType = expense.getUnitType();
            // Uses equals, while setupRow marks the checked row by comparing ids. Picking the unit
            // that is already set does nothing, so no event is posted.
            if ( ! unit.equals( currentUnitType )) {
                expense.setUnitType(unit);
                // Redraws the rows so the checkmark moves to the new unit.
                mAdapter.notifyDataSetChanged();

                // The event reads the flow id and expense when it is built, after the unit has
                // been set.
                SimpleBus.getBus().post(new EventExpenseUnitTypeUpdated());
            }

        } catch (EditExpenseUnitTypeFragmentException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {
        UnitTypeOptionAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public class EditExpenseUnitTypeFragmentException extends BaseException {
        public EditExpenseUnitTypeFragmentException(String e) {
            super(e);
        }
    }

    /**
     * Holds only the unit types that fit the expense's position type, as set by setItems.
     */
    private class UnitTypeOptionAdapter extends OptionsFragment.OptionsAdapter {
        private List<UnitType> _unitTypes;

        private UnitTypeOptionAdapter() {
            super(EditExpenseUnitTypeFragment.this.getActivity());
        }

        private List<UnitType> getUnitTypes() {
            // Creating the list lazily lets getCount return 0 before any unit types have been
            // fetched.
            if ( _unitTypes == null ) {
                _unitTypes = new ArrayList<UnitType>();
            }
            return _unitTypes;
        }

        @Override
        public int getCount() {
            return getUnitTypes().size();
        }

        @Override
        public UnitType getItem(int position) {
            return _unitTypes.get(position);
        }

        @Override
        protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
            try {
                UnitType unit = (UnitType) item;
                String txt = unit.getName();
                viewHolder.label.setText(txt);

                final Expense expense = getExpense();
                UnitType currentUnitType = expense.getUnitType();
                // With no current unit type, every row shows an unchecked box.
                if (currentUnitType != null && unit.getId() == currentUnitType.getId()) {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
                } else {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
                }
            } catch (EditExpenseUnitTypeFragmentException e) {
                Analytics.reportException(e);
            }
        }

        /**
         * Replaces the list instead of appending to it. For example, if the position type is X,
         * items of type X or BOTH are kept and any other type is dropped.
         */
        public void setItems(List<UnitType> items) {
            ArrayList<UnitType> output = new ArrayList<>();

            for ( UnitType unitType : items ) {
                Merchandise.Type type = unitType.getType();
                Merchandise.Type positionType = mExpense.getPositionType();
                if ( type == positionType || type == Merchandise.Type.BOTH) {
                    output.add(unitType);
                }
            }
            _unitTypes = output;
        }
    }

    /* Bus Events */
    public class EventExpenseUnitTypeUpdated extends EventBase {
        /**
         * Field initializers run when the event is constructed, so they capture the flow id and
         * expense reference at the moment it is posted.
         */
        private final int flowId = EditExpenseUnitTypeFragment.this.mFlowId;
        private final Expense expense = EditExpenseUnitTypeFragment.this.mExpense;

        public EventExpenseUnitTypeUpdated() {
            super(EditExpenseUnitTypeFragment.this);
        }

        public int getFlowId() {return flowId;}
        public Expense getExpense() {return expense;}
    }
    // </editor-fold>
}
