/*
 * Abstract base for screens that edit a cost Unit whose parent is a project, a cost unit or a
 * client. When the view is created and the parent has no good name or cannot be read, the
 * CostService is asked for the first batch of candidate parents. onParentsListFetched then
 * resolves the parent by id, requests further batches if no id matches, or adopts the first entry
 * when the cost has no parent. mIsEntityServiceRunning marks a pending list request and blocks
 * opening a parent picker meanwhile. Bus events tagged with this fragment's flow id refresh the
 * view, and saving requires a parent.
 */
package ch.ls.si.view.cost_group.costunit.assign.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventCostUpdated;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.CostService;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.edit.EditCostParentTypeFragment;
import ch.ls.si.view.cost_group.panel.project.old.effort.parent.EditCostClientEntityFragment;
import ch.ls.si.view.cost_group.panel.project.old.effort.parent.EditCostCostUnitEntityFragment;
import ch.ls.si.view.cost_group.panel.project.old.effort.parent.EditCostProjectEntityFragment;
import ch.ls.si.widgets.dialog.SimpleDialog;
import ch.ls.si.widgets.dialog.base.SimpleDialogButton;

import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Base Fragment class to edit Cost items.
 */
public abstract class EditCostFragment
        extends EditorFragment
        implements CostService.CostServiceable {
    private String TAG = EditCostFragment.class.getSimpleName();

    @Override
    protected void handleBackButtonClick() {
        // In edit mode the user must confirm discarding unsaved input; otherwise the fragment is
        // popped right away.
        if (isInEditMode()) {
            showConfirmDiscardDialog();
        } else {
            popBackStack();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // shouldRun stays true when the cost or its parent cannot be read, so a fetch is tried. It
        // becomes false only when the parent already has a good name.
        boolean shouldRun = true;
        try {
            Unit ef = getCost();

            Parent local = ef.getParent();
            String name = local.getName();
            shouldRun = ! StringHandler.isGoodString(name);
        } catch (Unit.CostException | EditEffortFragmentException e) { }
        if (shouldRun) {
            try {
                // The flag is raised before the request so that onEntityWrapperClicked refuses to
                // open a picker while the list is loading.
                showProgress(true);
                mIsEntityServiceRunning = true;

                CostService service = getCostService();

                Unit effort = getCost();

                ParentType pt = effort.getParentType();
                service.getFirstBatchParentList(pt);
            } catch (Unit.CostException | EditEffortFragmentException e) {
                Analytics.reportException(e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the flow id is written here, so that onCreate can restore it after recreation.
        outState.putInt(KEY_FLOW_ID, getFlowId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onParentsListFetched(@Nullable List<Parent> list) {
        // A null list only logs a warning and leaves the progress indicator and running flag as
        // they were.
        if (list == null) {
            Log.w(TAG, "list is null");
        } else if (list.size() == 0) {
            // An empty list leaves nothing to choose from. The dialog's OK button pops the
            // fragment, while the view is refreshed and loading is ended immediately without
            // waiting for the button.
            new SimpleDialog.SimpleDialogBuilder(getActivity())
                    .message(getString(R.string.edit_cost_must_have_at_least_one_parent))
                    .buttons(new SimpleDialogButton[]{
                            new SimpleDialogButton.Builder()
                                    .title(getString(R.string.ok))
                                    .callback(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popBackStack();
                                        }
                                    })
                                    .build()
                    })
                    .display();

            refreshUI();
            mIsEntityServiceRunning = false;
            showProgress(false);
        } else {
            Unit cost;
            try {
                // Without a cost there is nothing to resolve, so the error is reported and the
                // list is ignored.
                cost = getCost();
            } catch (EditEffortFragmentException e) {
                Analytics.reportException(e);
                return;
            }

            Parent parent;
            // A CostException from getParent means the cost has no parent. The catch then adopts
            // the first list entry as parent and refreshes the whole view.
            try {
                // Cost has a parent of the correct type
                parent = cost.getParent();

                // Cost parent has no name, it should be replaced from downloaded list
                if (StringHandler.isEmptyString(parent.getName())) {
                    // Matching is by id. For example, a stored parent with id 7 and an empty name
                    // is replaced by the list item with id 7, and only the entity value is
                    // refreshed.
                    for (Parent item : list) {
                        if (item.getId() == parent.getId()) {
                            cost.setParent(item);
                            refreshEntityValue();
                            mIsEntityServiceRunning = false;
                            showProgress(false);
                            return;
                        }
                    }

                    // cost has an id of its parent but the parent has not been found. Downloading next list.
                    mIsEntityServiceRunning = true;
                    // No item in this batch matched, so the running flag stays set and the next
                    // batch for the same parent type is requested instead of ending the load.
                    getCostService().getNextBatchParentList(cost.getParentType());
                    return;
                }

                // cost has a parent with valid data. Nothing to do.
                mIsEntityServiceRunning = false;
                // A parent that already has a name needs no lookup, so loading simply ends.
                showProgress(false);
            } catch (Unit.CostException e) {
                // cost does not have a parent, using the first one of the list
                cost.setParent(list.get(0));
                refreshUI();
                mIsEntityServiceRunning = false;
                showProgress(false);
            }
        }
    }

    /**
     * Thrown by getCost implementations when no cost is available. Each caller here catches it and
     * either reports it or shows a toast.
     */
    public class EditEffortFragmentException extends BaseException {
        public EditEffortFragmentException(String s) {
            super(s);
        }
    }

    /**
     * getCost is called anew in every handler, so a parent set through setParent is seen later
     * only if it returns the same Unit each time.
     */
    protected abstract Unit getCost() throws EditEffortFragmentException;
    protected abstract CostService getCostService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass factories must put the flow id under KEY_FLOW_ID, because every event handler
        // compares against it.
        if (savedInstanceState != null) {
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }

        // A receiver is registered on each creation, and its handlers ignore any event whose flow
        // id differs from this fragment's.
        addEventReciever(new EditCostFragmentEventReciever());
    }

    private class EditCostFragmentEventReciever {
        @Subscribe
        public void onEventCostProjectEntityChanged(EditCostProjectEntityFragment.EventCostProjectEntityChanged event) {
            // Comparing flow ids means only pickers opened from this editing flow can refresh it,
            // even when other editors are alive at the same time.
            if (getFlowId() == event.getFlowId()) {
                Unit cost = event.getCost();
                refreshUI(cost);
            }
        }

        @Subscribe
        public void onEventCostCostUnitEntityChanged(EditCostCostUnitEntityFragment.EventCostCostUnitEntityChanged event) {
            if (getFlowId() == event.getFlowId()) {
                Unit cost = event.getCost();
                refreshUI(cost);
            }
        }

        @Subscribe
        public void onEventCostClientEntityChanged(EditCostClientEntityFragment.EventCostClientEntityChanged event) {
            if (getFlowId() == event.getFlowId()) {
                Unit cost = event.getCost();
                refreshUI(cost);
            }
        }

        @Subscribe
        public void onEventCostParentTypeUpdated(EditCostParentTypeFragment.EventCostParentTypeUpdated event) {
            if (getFlowId() == event.getFlowId()) {
                doOnEventCostParentTypeUpdated(event);
            }
        }
    }

    private void doOnEventCostParentTypeUpdated(EditCostParentTypeFragment.EventCostParentTypeUpdated event) {
        // A new parent type makes the current parent useless, so the view is refreshed and the
        // first batch for the new type is fetched with the running flag set.
        try {
            Unit effort = event.getCost();
            refreshUI(effort);

            CostService service = getCostService();
            mIsEntityServiceRunning = true;
            service.getFirstBatchParentList(event.getCost().getParentType());
        } catch (Unit.CostException e) {
            Analytics.reportException(e);
        }
    }

    protected final int getFlowId() {
        return mFlowId;
    }

    /**
     * Throws CostException when the cost has no parent, which is how the rest of this class
     * detects a missing parent.
     */
    protected Parent getParent() throws Unit.CostException, EditEffortFragmentException {
        Unit effort = getCost();
        Parent parent = effort.getParent();
        return parent;
    }

    /**
     * Key for the flow id, used to match received events to this flow.
     */
    protected static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private int mFlowId;
    /**
     * True while a parent list request is pending. It is set before each request and cleared once
     * a parent is resolved or the list turns out empty.
     */
    protected boolean mIsEntityServiceRunning;

    /**
     * The entity wrapper has been clicked
     */
    protected void onEntityWrapperClicked() {
        // While parents are loading only a toast is shown, so a picker is not opened during a
        // pending list request.
        if (mIsEntityServiceRunning) {
            showToast(R.string.edit_effort_fragment_updating_list_of_entities);
        } else {
            try {
                Unit effort = getCost();
                // Each parent type opens its own picker with this flow id, so its change event
                // comes back to this fragment's receiver. Any other type does nothing.
                switch (effort.getParentType()) {
                    case PROJECT:
                        EditCostProjectEntityFragment fragment = EditCostProjectEntityFragment.newInstance(effort, mFlowId);
                        addFragment(fragment);
                        break;
                    case COST_UNIT:
                        EditCostCostUnitEntityFragment fragment1 = EditCostCostUnitEntityFragment.newInstance(effort, mFlowId);
                        addFragment(fragment1);
                        break;
                    case CLIENTS:
                        EditCostClientEntityFragment frag = EditCostClientEntityFragment.newInstance(effort, mFlowId);
                        addFragment(frag);
                        break;
                    default:
                        break;
                }
            } catch (EditEffortFragmentException | WrongFragmentArgumentsException | FlowIdNotSetException | Unit.CostException e) {
                Analytics.reportException(e);
            }
        }
    }

    /**
     * Refreshes the view.
     */
    protected abstract void refreshUI();

    protected abstract void refreshUI(Unit a);
    protected abstract void refreshEntityValue();
    
    /**
     * Save the cost when the save action button has been clicked. If successful, the Fragment will
     * be popped.
     */
    protected abstract void onSaveActionClicked();

    protected abstract boolean saveInputs();

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled;

        // getParent is called here only as a check. It throws when no parent is set, which turns
        // the save into a toast instead of a call to onSaveActionClicked.
        if (id == R.id.action_save) {
            try {
                Unit cost = getCost();
                cost.getParent();
                onSaveActionClicked();
            } catch (Unit.CostException | EditEffortFragmentException e) {
                showToast(R.string.you_must_select_parent_first);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCostUpdated(Unit cost) {
        try {
            // The EventCostUpdated carries both the parent and the cost before the fragment is
            // popped. If the cost has no parent, nothing is posted and the fragment stays.
            Parent parent = cost.getParent();
            EventCostUpdated eeu = new EventCostUpdated(this, parent, cost);
            getBus().post(eeu);
            popBackStack();
        } catch (Unit.CostException e) {
            Analytics.reportException(e);
        }
    }
}
