/*
 * Lets the user pick the date of a cost Unit through a DatePickerFragment base and announces
 * changes on the shared bus. The Unit and a non-zero flow id travel in the arguments and are
 * restored from saved state after recreation. Each EventCostDateUpdated snapshots both values, so
 * listeners can tell which editing flow the event came from. Reading the date when the Unit has
 * none stores today's date and posts the event.
 */
package ch.ls.si.view.cost_group.costunit.assign.edit;

import android.os.Bundle;

import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.DatePickerFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Unit;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import org.joda.time.LocalDate;

/**
 * Fragment to edit the date of a cost Unit.
 */
public final class EditCostDateFragment
        extends DatePickerFragment {
    private static final String TAG = EditCostDateFragment.class.getSimpleName();
    private static final String KEY_COST = "KEY_COST";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private Unit mCost;

    protected Unit getCost() {
        return mCost;
    }

    private int mFlowId;

    /**
     * Zero counts as an unset flow id, so callers must pass a non-zero value. Together with the
     * null check, this guarantees that onCreate always finds both keys in the arguments.
     */
    public static EditCostDateFragment newInstance(Unit c, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (c == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id not set");
        }
        Bundle b = new Bundle();
        b.putInt(KEY_FLOW_ID, flowId);
        b.putSerializable(KEY_COST, c);
        EditCostDateFragment asg = new EditCostDateFragment();
        asg.setArguments(b);
        return asg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_COST, mCost);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a date picked before recreation is not lost.
        if (savedInstanceState != null) {
            mCost = (Unit) savedInstanceState.getSerializable(KEY_COST);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mCost = (Unit)getArguments().getSerializable(KEY_COST);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    protected void onSetNewDate(int year, final int monthOfYear, int dayOfMonth) {
        // Joda's LocalDate expects months 1 to 12, so monthOfYear must already be in that range.
        // This method only mutates the Unit and posts no event.
        LocalDate dt = new LocalDate(year, monthOfYear, dayOfMonth);
        Unit asg = getCost();
        asg.setDate(dt);
    }

    @Override
    protected LocalDate getDate() {
        Unit asg = getCost();
        LocalDate date = asg.getDate();
        // With no date set, today's date is stored and the method calls itself once. That second
        // call finds the date and returns it, and only then is the change announced.
        if (date == null) {
            asg.setDate(LocalDate.now());
            date = getDate();
            notifyObjectChanged();
        }
        return date;
    }

    @Override
    protected void notifyObjectChanged() {
        SimpleBus.getBus().post(new EventCostDateUpdated());
    }

    /**
     * The constructor copies mFlowId and mCost from the enclosing fragment at posting time and
     * passes the fragment as the event's source.
     */
    public class EventCostDateUpdated extends EventBase {
        public int getFlowId() {
            return flowId;
        }

        private final int flowId;

        public Unit getCost() {
            return cost;
        }

        private final Unit cost;

        public EventCostDateUpdated() {
            super(EditCostDateFragment.this);
            flowId = mFlowId;
            cost = mCost;
        }
    }

}
