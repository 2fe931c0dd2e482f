package ch.ls.si.view.cost_group.costunit.assign.inline;

import android.support.annotation.NonNull;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.service.CostUnitAssignService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostFragment;

/**
 * Shows a form to create an effort inline
 *
 * @see ch.ls.si.model.Assign
 * @see ch.ls.si.model.Unit
 */
public final class CreateEffortFragment extends EditEffortFragment {

    /**
     * TAG for logging
     */
    private static final String TAG = CreateEffortFragment.class.getSimpleName();

    /**
     * Creates create assign fragment with a preset cost unit id
     *
     * @param assign  the assign to create {@link Assign}
     * @param flow_id the id to recognise delegate methods on onCostSaved
     * @return The {@link EditEffortFragment} instance
     */
    public static CreateEffortFragment newInstance(
            @NonNull Assign assign, final int flow_id) throws WrongFragmentArgumentsException, FlowIdNotSetException {

        // The current user is set as employee on the caller's assign before it is cloned. The
        // caller's object is changed as well as the copy stored in the arguments.
        assign.setEmployee(UserProfileManager.getInstance().getCurrent().getUserName());

        // new instance
        CreateEffortFragment fragment = new CreateEffortFragment();

        // set arguments
        setupArguments(fragment, assign.clone(), flow_id);

        // setupArguments has already rejected a null assign and a flow id of 0, so a returned
        // fragment always has both arguments.
        return fragment;
    }

    /**
     * Is always in edit mode on create assign fragment
     *
     * @return true
     */
    @Override
    public boolean isInEditMode() {
        // A new effort has nothing read-only to show, so the form is always editable.
        return true;
    }

    /**
     * Gets actionbar title
     *
     * @return actionbar title
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_effort_actionbar_title);
    }

    /**
     * Initialises the fragments ui
     *
     * @param view the fragments view
     */
    @Override
    protected void initUI(@NonNull View view) {
        // super.initUI binds the views and fills them from the assign first. Only then are the
        // edit texts enabled for input.
        super.initUI(view);
        // enable all edittexts so we can enter data
        UIHandler.enableAllEditTexts(getView());
    }

    /*
     *******************************************************
     *          Overrides of EditEffortFragment
     *******************************************************
     */

    /**
     * Starts request to save an {@link Assign}
     */
    @Override
    protected void startRequestSaveEffort() {
        // The loader turned on here is turned off in onCostUnitUpdated of the parent class.
        try {
            // show loader
            showProgress(true);
            // get current assign
            Assign eff = getCost();
            // get assign service
            CostUnitAssignService service = getCostService();
            // create new cost on remote
            service.startRequestCreateNewCost(eff);

        } catch (EditCostFragment.EditEffortFragmentException e) {
            // A missing assign is only reported. The user gets no message and no request is sent.
            Analytics.reportException(e);
        }
    }
}
