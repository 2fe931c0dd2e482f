/*
 * Lists employees as checkbox rows, checks the one whose name matches the assign's employee, and
 * writes the tapped employee's name onto the assign. newInstance builds a one-entry list from the
 * given unit's current employee and stores the unit, that list and a nonzero flow id. onCreate
 * restores them from the saved state or the arguments, and onSaveInstanceState writes them back.
 * Taps only change the assign and refresh the list; the change event goes out when back is
 * pressed. The getters throw a private exception when state is missing, and the adapter turns that
 * into a count of zero, a null item or a blank, unchecked row.
 */
package ch.ls.si.view.cost_group.costunit.inline;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.Employee;
import ch.ls.si.model.Unit;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.edit.EditCostEntityFragment;

import java.util.ArrayList;

/**
 * A list of employees from which the user can pick the assignee.
 */
public final class EditAssignEmployeeFragment extends OptionsFragment {

    private static final String TAG = EditCostEntityFragment.class.getSimpleName();

    private static final String KEY_EMPLOYEES = "KEY_EMPLOYEES";
    private static final String KEY_ASSIGN = "KEY_ASSIGN";
    private static final String KEY_FLOW_ID   = "KEY_FLOW_ID";

    /**
     * Thrown by getAssign and getEmployees when their field is null, and caught by every caller in
     * this class.
     */
    private class EmployeeFragmentException extends BaseException {
        public EmployeeFragmentException(String s) {
            super(s);
        }
    }

    // member vars
    // -----------------------------------------------------------------------------------------------------------------

    @Nullable
    private Assign mAssign;
    @Nullable
    private ArrayList<Employee> mEmployees;
    @Nullable
    private EditAssignEmployeeOptionAdapter mAdapter;
    private int mFlowId;

    /**
     * The unit is stored under KEY_ASSIGN and later cast to Assign in onCreate, so it must be an
     * Assign at runtime; getEmployee may throw Unit.CostException, which is passed on to the
     * caller.
     */
    public static EditAssignEmployeeFragment newInstance(Unit assign, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException, Unit.CostException {
        if (assign == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id is not set");
        }

        // The list holds exactly one entry, built from the unit's current employee, so the screen
        // shows a single row.
        ArrayList<Employee> employees = new ArrayList<>();
        employees.add(new Employee(assign.getEmployee()));

        Bundle b = new Bundle();
        b.putSerializable(KEY_ASSIGN, assign);
        b.putSerializable(KEY_EMPLOYEES, employees);
        b.putInt(KEY_FLOW_ID, flowId);

        EditAssignEmployeeFragment fragment = new EditAssignEmployeeFragment();
        fragment.setArguments(b);
        return fragment;
    }


    // lifecycle
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The assign is saved with any employee already set by a tap, so the choice survives
        // recreation.
        outState.putSerializable(KEY_ASSIGN, mAssign);
        outState.putSerializable(KEY_EMPLOYEES, mEmployees);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The casts to ArrayList<Employee> are unchecked; they hold because only newInstance and
        // onSaveInstanceState write these keys.
        if (savedInstanceState != null) {
            mAssign = (Assign) savedInstanceState.getSerializable(KEY_ASSIGN);
            mEmployees = (ArrayList<Employee>) savedInstanceState.getSerializable(KEY_EMPLOYEES);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mAssign = (Assign) getArguments().getSerializable(KEY_ASSIGN);
            mEmployees = (ArrayList<Employee>) getArguments().getSerializable(KEY_EMPLOYEES);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @NonNull
    protected Assign getAssign() throws EmployeeFragmentException {
        // Throws instead of returning null, so callers must either report the exception or fall
        // back.
        if (mAssign == null) {
            throw new EmployeeFragmentException("assign is not set");
        }
        return mAssign;
    }

    // overrides
    // -----------------------------------------------------------------------------------------------------------------
    
    @Override
    public String getActionBarTitle() {
        return getString(R.string.edit_assign_screen_employee_title);
    }

    @NonNull
    public ArrayList<Employee> getEmployees() throws EmployeeFragmentException {
        if (mEmployees == null) {
            throw new EmployeeFragmentException("employees are null");
        }
        return mEmployees;
    }

    /**
     * @see EditAssignEmployeeOptionAdapter
     */
    @Override
    protected EditAssignEmployeeOptionAdapter getAdapter() {
        // Created on the first call and reused afterwards, so onRowSelected refreshes the same
        // instance that getAdapter returned before.
        if (mAdapter == null) {
            mAdapter = new EditAssignEmployeeOptionAdapter();
        }
        return mAdapter;
    }

    @Override
    public boolean onBackPressed() {
        // Posted on every back press, whether or not a row was tapped, and before the base class
        // handles the press.
        SimpleBus.getBus().post(new EventAssignEmployeeChanged());

        return super.onBackPressed();
    }

    /**
     * update the cost entity's assignee.
     *
     * @param position the position selected
     */
    @Override
    protected void onRowSelected(int position) {
        // The item comes from the adapter's getItem for that position.
        Employee selected = (Employee) listView.getItemAtPosition(position);

        try {
            Assign cost = getAssign();
            // Only the employee's name is copied onto the assign, and the next row redraw compares
            // against it.
            cost.setEmployee(selected.getName());
            // Redraws the rows so the checkmark moves to the newly selected employee.
            getAdapter().notifyDataSetChanged();
        } catch (EmployeeFragmentException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Captures the flow id and the assign reference at construction; getCost returns that assign.
     */
    public class EventAssignEmployeeChanged extends EventBase {
        private final Assign assign;
        private final int flowId;

        public EventAssignEmployeeChanged() {
            // The fragment is passed to EventBase as the source of the event.
            super(EditAssignEmployeeFragment.this);
            this.flowId = mFlowId;
            this.assign = mAssign;
        }

        public int getFlowId() {
            return flowId;
        }

        public Assign getCost() {
            return assign;
        }
    }

    /**
     * an adapter for the employee list for edit screen.
     */
    private class EditAssignEmployeeOptionAdapter extends OptionsFragment.OptionsAdapter {
        private EditAssignEmployeeOptionAdapter() {
            super(EditAssignEmployeeFragment.this.getActivity());
        }

        @Override
        public int getCount() {
            // Falls back to 0 when the employee list is missing, so the list shows no rows instead
            // of failing.
            int i = 0;
            try {
                i = getEmployees().size();
            } catch (EmployeeFragmentException e) { /* do nothing */}
            return i;
        }

        @Nullable
        @Override
        public Employee getItem(int position) {
            // Returns null when the list is missing; an index outside the list still throws from
            // ArrayList.get.
            Employee employee = null;
            try {
                employee = getEmployees().get(position);
            } catch (EmployeeFragmentException e) { /* do nothing */}

            return employee;
        }

        @Override
        protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
            // Null items are skipped and their row is left as it was.
            if (item != null) {
                Employee currentEmployee = (Employee) item;

                try {
                    Assign assign = getAssign();

                    String employee = assign.getEmployee();
                    // Matching is by name string: an assign employee "Ana" checks the row whose
                    // employee name is "Ana" and unchecks all others.
                    if (employee.equals(currentEmployee.getName())) {
                        viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
                    } else {
                        viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
                    }

                    viewHolder.label.setText(currentEmployee.getName());
                } catch (EmployeeFragmentException | Unit.CostException e) {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
                    viewHolder.label.setText("");
                }
            }
        }
    }
}
