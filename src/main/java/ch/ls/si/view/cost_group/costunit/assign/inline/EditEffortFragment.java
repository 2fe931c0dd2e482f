package ch.ls.si.view.cost_group.costunit.assign.inline;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.CostUnitAssignService;
import ch.ls.si.model.service.LSActivityService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditAssignActivityOptionFragment;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostDateFragment;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostFragment;
import ch.ls.si.view.cost_group.costunit.inline.EditAssignEmployeeFragment;
import ch.ls.si.view.cost_group.edit.EditCostParentTypeFragment;
import ch.ls.si.view.helpers.CostGroup;

import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Shows a form to edit an effort inline
 *
 * @see ch.ls.si.model.Assign
 * @see ch.ls.si.model.Unit
 */
public abstract class EditEffortFragment extends EditCostFragment
        implements View.OnClickListener, AssignService.AssignServiceable, LSActivityService.LSActivityServicable {

    /**
     * TAG for logging
     */
    private static final String TAG = EditEffortFragment.class.getSimpleName();

    /**
     * Key used to identify passed arguments
     */
    private static final String KEY_ASSIGN = "KEY_ASSIGN";

    /*
     *******************************************************
     *                      Members
     *******************************************************
     */

    private TextView txtEntityValue;

    private TextView txtTypeValue;

    private TextView txtEmployeeValue;

    /**
     * Views marked nullable are looked up with findViewById and may be absent from the layout.
     * Every use checks them for null.
     */
    @Nullable
    private TextView txtActivityValue;

    @Nullable
    private TextView txtDateValue;
    @Nullable
    protected EditText etHoursValue;
    @Nullable
    protected EditText etCommentValue;
    private Switch switchBilledValue;

    /*
     *******************************************************
     *                  Model
     *******************************************************
     */

    /**
     * stored assign or null if not set
     */
    @Nullable
    private Assign mAssign;

    /**
     * Service to fetch activities
     */
    @Nullable
    private LSActivityService mLSActivityService;

    /**
     * Indicates that an activity service is running
     */
    protected boolean mIsActivityServiceRunning;

    /**
     * Assign service for remote fetching
     * or null if not set
     */
    @Nullable
    private CostUnitAssignService mAssignService;

    /*
     * *******************************************************
     *                  Static fragment creation
     * *******************************************************
     */

    /**
     * Sets arguments for parent fragment classes
     *
     * @param fragment the fragment to set arguments
     * @param a        the assign to pass
     * @param flow_id  the flow id to get unique callbacks
     * @throws WrongFragmentArgumentsException
     * @throws FlowIdNotSetException
     */
    protected static void setupArguments(
            final EditEffortFragment fragment,
            final Assign a, final int flow_id) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        // check arguments
        if (a == null) {
            // A null assign is rejected before any bundle is built, so onCreate can rely on
            // KEY_ASSIGN being present.
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        // A flow id of 0 counts as unset. Child fragment events are matched against this id, so 0
        // could not tell flows apart.
        if (flow_id == 0) {
            throw new FlowIdNotSetException("flow id must not be null");
        }
        // create new args bundle
        Bundle b = new Bundle();
        // add assign to bundle
        b.putSerializable(KEY_ASSIGN, a);
        // add flow id
        b.putInt("KEY_FLOW_ID", flow_id);
        // add bundle as arguments
        fragment.setArguments(b);
    }

    /**
     * Fetched activity lists cause no change to this form.
     */
    @Override
    public void onActivityListFetched(@NonNull final ResponseList<LSActivity> items) {

    }


    /*
     *******************************************************
     *                  View
     *******************************************************
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The assign in its current, possibly edited, state is saved. A recreated fragment then
        // restores the edits instead of the original argument.
        outState.putSerializable(KEY_ASSIGN, mAssign);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets serialised object
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // always super first
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments so edits survive recreation. Without a saved state,
        // the arguments from setupArguments must exist, or getArguments() returns null.
        if (savedInstanceState != null) {
            // get assign from savedInstance state
            mAssign = (Assign) savedInstanceState.getSerializable(KEY_ASSIGN);
        } else {
            // get assign from arguments
            mAssign = (Assign) getArguments().getSerializable(KEY_ASSIGN);
        }

        // Receives otto events from the child fragments opened by this form and refreshes the
        // assign they changed.
        addEventReciever(new EditAssignFragmentEventReceiver());
    }

    /**
     * Save button was clicked handler
     */
    @Override
    protected final void onSaveActionClicked() {
        // save all field entries into model
        if (saveInputs()) {
            // start saving the effort
            startRequestSaveEffort();
        }
    }

    /**
     * gets the current assign to edit
     *
     * @return the {@link Assign}
     * @throws EditEffortFragmentException thrown if assign is not set
     */
    @Override
    @NonNull
    protected final Assign getCost() throws EditEffortFragmentException {
        // check for current assign
        if (mAssign == null) {
            // Reached only if neither the saved state nor the arguments held an assign.
            throw new EditEffortFragmentException("assign is not set");
        } else {
            return mAssign;
        }
    }

    /**
     * Hides the loader shown when a save request starts.
     */
    @Override
    public void onCostUnitUpdated(CostUnit project) {
        // hide loader
        showProgress(false);
    }

    /**
     * Gets called when a cost group is fetched
     * Will be ignored
     *
     * @param group the fetched cost group
     */
    @Override
    public void onCostGroupFetched(Pageable group) {

    }

    /**
     * Deletions are ignored by this form.
     */
    @Override
    public void onCostDeleted(Pageable group, Unit cost) {

    }

    /**
     * Fetched assign lists are ignored by this form.
     */
    @Override
    public void onAssignsFetched(CostGroup group, List<Assign> costs) {

    }

    /**
     * gets called when an assign was updated
     * refreshes ui
     *
     * @param cost the updated assign
     */
    @Override
    protected void refreshUI(Unit cost) {
        // The cost must be an Assign, or the cast throws ClassCastException. It replaces the
        // stored assign, so later saves work on the new object.
        mAssign = (Assign) cost;
        refreshUI();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.f_effort_edit_inline, container, false);
    }

    /**
     * When view is created ui is initialised
     *
     * @param view     the fragments view after onCreateView
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI must run before startUpdateAssignActivity, because the hook may rely on bound
        // views.
        if (view != null) {
            initUI(view);

            startUpdateAssignActivity();
        }
    }

    /**
     * Does nothing here. Subclasses override it to update the assign's activity once the view
     * exists.
     */
    protected void startUpdateAssignActivity() {
    }

    /**
     * initialize ui helper
     */
    protected void initUI(@NonNull View view) {
        // header related ui fields
        txtTypeValue = (TextView) view.findViewById(R.id.txtTypeValue);
        txtEntityValue = (TextView) view.findViewById(R.id.txtEntityValue);
        txtEmployeeValue = (TextView) view.findViewById(R.id.txtEmployeeValue);
        txtActivityValue = (TextView) view.findViewById(R.id.txtActivityValue);
        txtDateValue = (TextView) view.findViewById(R.id.txtDateValue);

        // editable fields
        etHoursValue = (EditText) view.findViewById(R.id.etHoursValue);
        etCommentValue = (EditText) view.findViewById(R.id.etCommentValue);

        // type wrapper
        view.findViewById(R.id.llTypeWrapper).setOnClickListener(this);

        // cost unit wrapper
        view.findViewById(R.id.llEntityWrapper).setOnClickListener(this);

        // emplyee wrapper
        view.findViewById(R.id.llEmployeeWrapper).setOnClickListener(this);

        // date wrapper
        view.findViewById(R.id.llDateWrapper).setOnClickListener(this);

        // activity wrapper
        view.findViewById(R.id.llActivityWrapper).setOnClickListener(this);

        // switch toggle
        switchBilledValue = (Switch) view.findViewById(R.id.switchBilledValue);

        // reload values
        refreshUI();
    }

    /**
     * Updates all ui fields from the current assign
     */
    @Override
    protected void refreshUI() {
        // update assign
        try {
            // If no assign is set, no field is updated and the failure is only reported.
            Assign assign = getCost();

            // refresh field entities (cost unit values)
            refreshEntityValue();

            // update text fields
            if (txtActivityValue != null) {
                try {
                    // A CostException here means no activity is chosen, so a placeholder text is
                    // shown.
                    txtActivityValue.setText(assign.getActivity_id().getName());
                } catch (Unit.CostException e) {
                    txtActivityValue.setText(R.string.adit_effort_screen_no_activity_selected);
                }
            }
            if (txtTypeValue != null) {
                try {
                    // Unlike the other fields, a missing parent type is also reported to
                    // analytics.
                    txtTypeValue.setText(assign.getParentType().getTitle(getActivity()));
                } catch (Unit.CostException e) {
                    Analytics.reportException(e);
                    txtTypeValue.setText(R.string.adit_effort_screen_none_selected);
                }
            }
            if (txtEmployeeValue != null) {
                try {
                    // A CostException here means no employee is set.
                    txtEmployeeValue.setText(assign.getEmployee());
                } catch (Unit.CostException e) {
                    txtEmployeeValue.setText(R.string.adit_effort_screen_none_selected);
                }
            }
            if (etHoursValue != null) {
                // The text comes from the model's own formatting, and saveInputs parses it back
                // through setHours.
                etHoursValue.setText(assign.getHoursAsText());
            }
            if (txtDateValue != null) {
                txtDateValue.setText(assign.getDateAsText());
            }
            if (etCommentValue != null) {
                etCommentValue.setText(assign.getComment());
            }
            if (switchBilledValue != null) {
                switchBilledValue.setChecked(assign.getBilled());
            }
        } catch (EditEffortFragmentException e) {
            Analytics.reportException(e);
        }

    }

    /**
     * Refreshes the entity value (cost unit field)
     */
    @Override
    protected void refreshEntityValue() {
        // Null when called before initUI has run, in which case nothing is done.
        TextView txtEntityValue = this.txtEntityValue;
        try {
            if (txtEntityValue != null) {
                Assign assign = getCost();
                String txt;
                try {
                    txt = assign.getParent().getName();
                } catch (Unit.CostException e) {
                    txt = getString(R.string.adit_effort_screen_none_selected);
                }
                // A parent whose name is not a usable string shows the pending text instead.
                if (!StringHandler.isGoodString(txt)) {
                    txt = getString(R.string.edit_assign_screen_pending);
                }
                this.txtEntityValue.setText(txt);
            }
        } catch (EditEffortFragmentException e) {
        }
    }

    /**
     * Saves all input fields into model
     *
     * @return true on success false if problems
     */
    @Override
    protected boolean saveInputs() {
        // Only an invalid hours value makes this false. The comment and billed flag are still
        // written in that case.
        boolean result = true;
        try {
            Assign assign = getCost();

            // save hours
            if (etHoursValue != null) {
                try {
                    // setHours parses the text and throws AssignException on bad input. The error
                    // is shown on the field, and onSaveActionClicked then skips the save request.
                    assign.setHours(etHoursValue.getText().toString());
                } catch (Assign.AssignException e) {
                    // set error
                    etHoursValue.setError(getString(R.string.notification_wrong_format_of_hours));
                    result = false;
                }
            }

            // save comment
            if (etCommentValue != null) {
                assign.setComment(etCommentValue.getText().toString());
            }

            // save billed
            if (switchBilledValue != null) {
                assign.setBilled(switchBilledValue.isChecked());
            }

            // save comment
            if (etCommentValue != null) {
                assign.setComment(etCommentValue.getText().toString());
            }

        } catch (EditEffortFragmentException e) {
        }
        // Returns true when no assign is set, because that exception is ignored above.
        return result;
    }

    /*
     *******************************************************
     *              Controller
     *******************************************************
     */

    @Override
    public void onClick(View v) {
        // Quick repeated clicks are ignored. mIsEntityServiceRunning comes from the parent class.
        // Inputs are stored in the model before a child fragment opens, so the child gets the
        // typed values. A false result from saveInputs does not stop navigation.
        if (!UIHandler.isDoubleClick()) {
            // prevent further clicks while services are updating
            if (mIsActivityServiceRunning || mIsEntityServiceRunning) {
                showToast(R.string.edit_assign_screen_updating_assign_please_wait);
            } else {
                // intercept and save all inputs
                saveInputs();
                // detect clicked item
                int id = v.getId();
                // Clicks on ids not listed below do nothing.
                if (id == R.id.llTypeWrapper) {
                    // cost unit group
                    onTypeWrapperClicked();
                } else if (id == R.id.llEntityWrapper) {
                    // cost unit
                    onEntityWrapperClicked();
                } else if (id == R.id.llEmployeeWrapper) {
                    // employee assign
                    onEmployeeWrapperClicked();
                } else if (id == R.id.llDateWrapper) {
                    // date
                    onDateWrapperClicked();
                } else if (id == R.id.llActivityWrapper) {
                    // activity
                    onActivityWrapperClicked();
                }
            }
        }
    }

    /**
     * Run this when user clicks employee wrapper
     */
    protected final void onEmployeeWrapperClicked() {
        // EditAssignEmployeeFragment.newInstance throws CostException when there is nobody to
        // pick, which is shown to the user rather than reported.
        try {
            // open dialog to select employee
            addFragment(EditAssignEmployeeFragment.newInstance(getCost(), getFlowId()));
        } catch (EditEffortFragmentException | WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        } catch (Unit.CostException e) {
            showToast(R.string.toast_no_employees_to_choose_from);
        }

    }

    /**
     * Run this when type wrapper was clicked
     */
    private void onTypeWrapperClicked() {
        try {
            addFragment(EditCostParentTypeFragment.newInstance(getCost(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException | EditEffortFragmentException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Run this when activity wrapper was clicked
     */
    private void onActivityWrapperClicked() {
        // A running activity fetch blocks the option list. Without that, the list would be built
        // from incomplete data.
        if (mIsActivityServiceRunning) {
            // if activity service is fetching data
            showToast(R.string.edit_effort_fragment_updating_list_of_entities);
        } else {
            try {
                // show activity options
                addFragment(EditAssignActivityOptionFragment.newInstance(
                        getCost(),
                        getFlowId(),
                        getActivityService()));
            } catch (EditEffortFragmentException | FlowIdNotSetException | WrongFragmentArgumentsException |
                    LSActivityService.LSActivityException e) {
                Analytics.reportException(e);
            }
        }
    }

    /**
     * Run this when date wrapper was clicked
     */
    private void onDateWrapperClicked() {
        try {
            addFragment(EditCostDateFragment.newInstance(getCost(), getFlowId()));
        } catch (EditEffortFragmentException | FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    /*
     *******************************************************
     *         LSActivity service dialog handlers
     *******************************************************
     */

    /**
     * Gets or creates activity service
     *
     * @return the activity service
     */
    public LSActivityService getActivityService() throws LSActivityService.LSActivityException {
        // Created lazily once per fragment instance with this fragment as delegate. Later calls
        // reuse the same service.
        if (mLSActivityService == null) {
            mLSActivityService = LSActivityService.createForDelegate(this);
        }
        return mLSActivityService;
    }

    /**
     * Gets or creates the assign service
     *
     * @return the current service
     */
    @NonNull
    @Override
    protected CostUnitAssignService getCostService() {
        if (mAssignService == null) {
            // Created lazily with this fragment as delegate. Later calls return the same instance.
            mAssignService = CostUnitAssignService.create(this);
        }
        return mAssignService;
    }

    /*
     *******************************************************
     *              subclass handlers
     *******************************************************
     */

    /**
     * Derived class must implement how the effort gets saved (create or update)
     */
    protected abstract void startRequestSaveEffort();

    /*
     *******************************************************
     *         event receiver submodule
     *******************************************************
     */

    /**
     * Receives events of child fragments and refreshes the ui
     */
    private class EditAssignFragmentEventReceiver {


        /**
         * When activity changed
         *
         * @param event the event passed
         */
        @Subscribe
        public void onEventAssignActivityChanged(EditAssignActivityOptionFragment.EventAssignActivityChanged event) {
            // make shure that flow id is unique otherwise event was dispatched by
            // another fragment (note: flow ids are unique per root level cost)
            if (getFlowId() == event.getFlowId()) {
                // refreshUI replaces the stored assign with the event's cost, so the child's
                // changes become the model being edited.
                refreshUI(event.getCost());
            }
        }

        /**
         * Same flow id check as for activity changes. A date change from another flow would
         * overwrite the wrong assign.
         */
        @Subscribe
        public void onEventCostDateUpdated(EditCostDateFragment.EventCostDateUpdated event) {
            // make shure that flow id is unique otherwise event was dispatched by
            // another fragment (note: flow ids are unique per root level cost)
            if (getFlowId() == event.getFlowId()) {
                refreshUI(event.getCost());
            }
        }

    }


}
