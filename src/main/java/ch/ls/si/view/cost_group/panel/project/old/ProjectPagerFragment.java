/*
 * Shared base for the project pagers. It holds the project, answers permission and feature checks
 * from the current user's project permissions, and reacts to project changes. On first creation it
 * takes the project from its arguments, sets its start to today, and requests unit types if the
 * service says they are needed. On recreation it restores the project from the saved state. Saved
 * edits arrive either through the service callback or as a bus event, and both paths update the
 * held project and refresh the UI.
 */
package ch.ls.si.view.cost_group.panel.project.old;

import android.os.Bundle;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventCostUpdated;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Project;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.ProjectService;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.CostGroupPagerFragment;
import ch.ls.si.view.cost_group.panel.project.inline.EditProjectFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public abstract class ProjectPagerFragment extends CostGroupPagerFragment implements UnitTypeService.UnitTypeServicable,
        ProjectService.ProjectServicable {

    private Project mProject;

    public void setProject(Project p){
        mProject = p;
    }

    @Override
    protected final boolean hasManagePermission() {
        // Each check looks up the current user's PROJECTS permissions again, so a change in the
        // profile shows at once.
        return getAccessPermissions().manage;
    }

    @Override
    protected final boolean hasEditPermission() {
        return getAccessPermissions().edit;
    }

    @Override
    protected final boolean hasAddPermission() {
        return getAccessPermissions().add;
    }

    @Override
    protected final boolean hasFeature() {
        // Gated on the PROJECT_MANAGEMENT feature of the current user's permissions.
        return getPerms().getFeatureByType(FeatureType.PROJECT_MANAGEMENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key as the arguments, so onCreate reads either source the same way.
        outState.putSerializable(Project.class.getSimpleName(), mProject);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean isChildFragment() {
        return true;
    }

    @Override
    public void loadInitialData() {
        refreshUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on every creation, before the project is loaded.
        addEventReciever(new ProjectPagerEventReceiver());
        if (savedInstanceState != null) {
            mProject = (Project) savedInstanceState.getSerializable(Project.class.getSimpleName());
        } else {
            mProject = (Project) getArguments().getSerializable(Project.class.getSimpleName());
            // Done only on a first start. A restored project keeps the start it was saved with.
            mProject.setStart(LocalDate.now());
            isInEditMode(false);

            // load UNIT - TYPES
            UnitTypeService unitTypeService = UnitTypeService.createForDelegate(this);
            // Requested only when the service reports that it needs them. The result arrives in
            // onUnitTypesFetched.
            if (unitTypeService.shouldRequestUnitTypes()) {
                unitTypeService.requestUnitTypes();
            }
        }
    }

    @Override
    protected void onSettingsClicked() {
        try {
            // Each settings screen gets a fresh flow id, separate from the subclasses' own flow
            // id.
            addFragment(UpdateProjectFragment.newInstance(getProject(), FragmentHandler.createFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected void onParentChanged(EventCostUpdated event) {
        Project proj = getProject();
        // Reference comparison: only an event whose parent is this exact instance rebuilds the
        // adapter, not an equal copy.
        if (proj == event.parent) {
            recreateAdapter();
        }
    }

    //region GETTERS AND SETTERS------------------------------------------------------------------------

    protected Project getProject() {
        return mProject;
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        return getPerms().getAccessPermissionByType(PermissionType.PROJECTS);
    }

    protected Permissions getPerms() {
        // Assumes a current profile is present, and throws otherwise.
        return UserProfileManager.getInstance().getCurrent().getPermissions();
    }
    //endregion ---------------------------------------------------------------------------------

    //region UNIT-TYPE DELEGATE METHODS------------------------------------------------------------------
    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {
        // Redraws the pages so they pick up the fetched unit types.
        getAdapter().notifyDataSetChanged();
    }
    //endregion ----------------------------------------------------------------------------------

    //region PROJECT SERVICEABLE ------------------------------------------------------------------
    @Override
    public void onProjectUpdated(final Project updatedProject) {
        Project currentProject = getProject();
        // The held project stays the target object, and the UI refreshes after the update.
        ProjectService.updateShallow(currentProject, updatedProject);
        refreshUi();
    }

    /** The settings' editor saves a copy of the project and posts it when saved. */
    private class ProjectPagerEventReceiver {
        /**
         * Delivered by the Otto bus. It feeds the same onProjectUpdated path as service results.
         */
        @Subscribe
        public void onEventProjectChanged(EditProjectFragment.EventProjectChanged e) {
            onProjectUpdated(e.getProject());
        }
    }

    /**
     * Both list callbacks ignore the lists they receive.
     */
    @Override
    public void onNextBatchFetched(ResponseList<Project> cus, TabEnabled tab) {

    }

    @Override
    public void onNewListFetched(ResponseList<Project> cus, TabEnabled tab) {

    }
}
