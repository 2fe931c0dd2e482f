/*
 * An editor for an existing effort (Assign), built on EditEffortFragment. It is created with a
 * clone of the effort, turns on all edit texts, and saves through ProjectAssignsService's update
 * request. If the effort's activity has no name, it pages through activity batches until it finds
 * the activity with the same id, swaps it in and redraws. The first text change or any click puts
 * the screen into edit mode. Cost unit callbacks do nothing.
 */
package ch.ls.si.view.cost_group.costunit.inline;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.CostUnitService;
import ch.ls.si.model.service.LSActivityService;
import ch.ls.si.model.service.ProjectAssignsService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostFragment;
import ch.ls.si.view.cost_group.costunit.assign.inline.EditEffortFragment;
import ch.ls.si.view.helpers.CostGroup;

import java.util.List;

public final class UpdateEffortFragment extends EditEffortFragment implements
        CostUnitService.CostUnitServicable, TextWatcher {
    private ProjectAssignsService costUnitService;

    /**
     * Passes a clone rather than the caller's instance, so edits here work on the cloned object.
     */
    public static UpdateEffortFragment newInstance(Assign effort, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        final UpdateEffortFragment f = new UpdateEffortFragment();
        setupArguments(f, effort.clone(), flowId);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHandler.enableAllEditTexts(getView());
    }

    @Override
    public void onActivityListFetched(@NonNull ResponseList<LSActivity> items) {
        // Looks for the effort's activity by id in the fetched batch. For example, if the effort
        // holds activity id 7 and the batch has ids 1 to 5, the next batch is requested. When a
        // later batch contains 7, that activity replaces the stored one and the UI is redrawn.
        try {
            final Assign ass;
            try {
                ass = getCost();
            } catch (EditCostFragment.EditEffortFragmentException e) {
                Analytics.reportException(e);
                return;
            }

            for (LSActivity act : items.getItems()) {

                if (act.getId() == ass.getActivity_id().getId()) {
                    ass.setActivity_id(act);
                    refreshUI();
                    mIsActivityServiceRunning = false;
                    return;
                }
            }

            // activity not in this batch, continue with the next one
            mIsActivityServiceRunning = true;

            getActivityService().startRequestGetNextBatchActivityList();


            return;
        } catch (LSActivityService.LSActivityException e) {
            Analytics.reportException(e);
            return;
        } catch (Unit.CostException e) {
            Analytics.reportException(e);
            mIsActivityServiceRunning = false;
        }
    }

    /**
     * Starts the batch search only when the stored activity has an empty name. The matching
     * happens in onActivityListFetched.
     */
    @Override
    protected void startUpdateAssignActivity() {
        try {
            if (StringHandler.isEmptyString(getCost().getActivity_id().getName())) {
                mIsActivityServiceRunning = true;

                getActivityService().startRequestGetNextBatchActivityList();
            }

        } catch (Unit.CostException e) {
            Analytics.reportException(e);
        } catch (LSActivityService.LSActivityException | EditCostFragment.EditEffortFragmentException e) {
            Analytics.reportException(e);
        }
    }



    /**
     * Both fields may be absent, so each is checked before this fragment is attached as its text
     * watcher.
     */
    @Override
    protected void initUI(@NonNull View view) {

            super.initUI(view);
            if (null != etHoursValue) {
                etHoursValue.addTextChangedListener(this);
            }

            if (null != etCommentValue) {
                etCommentValue.addTextChangedListener(this);
            }

    }

    /**
     * Sends the edited effort as an update through the lazily created ProjectAssignsService.
     */
    @Override
    protected void startRequestSaveEffort() {
        try {
            final Assign effort = getCost();
            final ProjectAssignsService service;
            service = getCostUnitService();
            service.startRequestUpdateCost(effort);
        } catch (EditCostFragment.EditEffortFragmentException e) {
            Analytics.reportException(e);

        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(getTitle());
    }

    @StringRes
    protected int getTitle() {
        return R.string.edit_effort;
    }

    @Override
    public void onAssignsFetched(CostGroup cg, List<Assign> items) {

    }


    /**
     * Created once with this fragment as delegate, then reused.
     */
    public ProjectAssignsService getCostUnitService() {
        if (null == costUnitService) {
            costUnitService = ProjectAssignsService.createForDelegate(this);
        }
        return costUnitService;
    }

    /**
     * Only the first change after leaving edit mode flips the flag and rebuilds the options menu.
     * Later keystrokes do nothing here.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!isInEditMode()) {
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View view) {
        // Edit mode is set before the superclass handles the click, so its handling already sees
        // the screen as being edited.
        isInEditMode(true);
        super.onClick(view);
    }

    @Override
    public void onNextBatchFetched(ResponseList<CostUnit> cus) {
    }

    @Override
    public void onNewListFetched(ResponseList<CostUnit> cus) {
        // do nothing
    }

    @Override
    public void onCostUnitFetched(CostUnit item) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // do nothing
    }
}
