/*
 * Shows one tab page of projects for a single status, fetched through a ProjectService that is
 * created on first use and calls back into this fragment. Refresh and paging requests switch the
 * progress indicator on, and the fetch callbacks hand each batch to the base list handling. The
 * add button opens a create form with a new flow id, and tapping a row opens a tabbed view of that
 * project. An Otto receiver refreshes the page when a project is edited, and when a project is
 * uploaded if the tab's reload flag is set.
 */
package ch.ls.si.view.no_swipe;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.AdapterView;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.tabs.ListEnabledFragment;
import ch.ls.core.tabs.NoswipeTabPageFragment;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventProjectUploaded;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Project;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.ProjectService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.panel.project.inline.CreateProjectFragment;
import ch.ls.si.view.cost_group.panel.project.inline.EditProjectFragment;
import ch.ls.si.view.cost_group.panel.project.old.ProjectEndlessTabHostFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Tab page that manages a list of projects and their based options.
 */
public final class ProjectsTabPageFragment extends NoswipeTabPageFragment implements ProjectService.ProjectServicable {
    /**
     * Created on first use by getmService.
     */
    private ProjectService mProjectService;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Registers the Otto receiver for project change and upload events.
        addEventReciever(new ProjectsTabPageFragmentEventReceiver());
    }

    @Override
    protected void setupFloatingActionButtonForPermission(View rootView, @IdRes int actionBtId) {
        // Shown according to the feature flag and the add permission; isDoubleClick drops a fast
        // second tap so that two create forms are not opened.
        SIUIHandler.setupFloatingActionButtonForPermission(rootView, actionBtId, hasFeatureToAdd(), hasPermissionToAdd(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UIHandler.isDoubleClick())
                    onAddActionClicked();
            }
        });
    }

    @Override
    protected boolean hasFeatureToAdd() {
        // Project creation needs the project-management feature for the current user.
        return UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.PROJECT_MANAGEMENT);
    }

    @Override
    protected boolean hasPermissionToAdd() {
        // Reads the add right from the current user's project access permissions, so a current
        // user must be set.
        return UserProfileManager.getInstance().getCurrent().getPermissions().getAccessPermissionByType(PermissionType.PROJECTS).add;
    }

    @Override
    protected TabEnabled fromKey(int statusId) {
        // Maps a numeric status id to the Project.Status value that serves as this page's tab.
        return Project.Status.fromKey(statusId);
    }

    @Override
    protected void startRequestMoreItems(final TabEnabled tab, final int next, final TabHostFragment.RequestFilterArguments args) {
        showProgress(true);
        ProjectService service = getmService();
        // Requests the next batch for the page's own tab; the result arrives in
        // onNextBatchFetched.
        service.startRequestMoreItems(getTab(), next);
    }

    private ProjectService getmService() {
        // One service per fragment, with this page as its delegate for the fetch callbacks.
        if (mProjectService == null)
            mProjectService = ProjectService.createForDelegate(this);
        return mProjectService;
    }

    /**
     * The event reciever defining the callbacks and the subscription methods.
     */
    private class ProjectsTabPageFragmentEventReceiver {
        /**
         * Event when a project has been changed.
         */
        @Subscribe
        public void onEventProjectChanged(EditProjectFragment.EventProjectChanged e) {
            // Any project change refreshes this page, whatever the project's status.
            ProjectsTabPageFragment.this.startRefreshItems();
        }

        /**
         * Event when a new project has been uploaded.
         *
         * @param e the event.
         */
        @Subscribe
        public void onEventProjectUploaded(EventProjectUploaded e) {
            // Skipped while the fragment is detached; the reload flag is only read here and stays
            // set.
            if (getActivity() != null && getTab().shouldReloadList())
                startRefreshItems(getTab(), mAdditionalServiceArguments);
        }
    }

    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new ProjectsListWrapper();
    }

    @Override
    protected void startRefreshItems(final TabEnabled tab, final TabHostFragment.RequestFilterArguments args) {
        showProgress(true);
        ProjectService service = getmService();
        // Fetches the first page for the given tab; the result arrives in onNewListFetched.
        service.startRequestListItems(tab);
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        final SIUser user = UserProfileManager.getInstance().getCurrent();
        final Permissions permissions = user.getPermissions();
        // The same access entry that hasPermissionToAdd reads, returned whole.
        return permissions.getAccessPermissionByType(PermissionType.PROJECTS);
    }

    @Override
    public void onProjectUpdated(Project mProject) {

    }


    @Override
    protected boolean onAddActionClicked() {
        try {
            // Each tap starts a new flow, since a fresh flow id is created every time; argument or
            // flow-id failures are reported to analytics, and true is returned either way.
            addFragment(CreateProjectFragment.newInstance(Project.newInstance(), FragmentHandler.createFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
        return true;
    }

    @Override
    public void onNextBatchFetched(final ResponseList<Project> cus, final TabEnabled current) {
        // Appends the batch to the current list.
        processNextBatch(cus);
    }

    @Override
    public void onNewListFetched(final ResponseList<Project> cus, final TabEnabled current) {
        // Replaces the list with the freshly fetched first batch.
        processNewBatch(cus);
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!UIHandler.isDoubleClick()) {
                    // The click position is shifted down by one before lookup, so the row at
                    // position 1 maps to adapter item 0.
                    final Project itm = (Project) getAdapter().getItem(position - 1);
                    addFragment(ProjectEndlessTabHostFragment.newInstance(itm));
                }
            }
        };
    }

    /**
     * The list wrapper.
     */
    private static class ProjectsListWrapper extends ListEnabledFragment.ListWrapper {
        /**
         * The list of projects.
         */
        public ArrayList<Project> list;

        @Override
        public ArrayList<Project> getList() {
            return list;
        }

        @Override
        public void clearPages() {
            // Dropping the list also makes shouldRequestMoreItems true again.
            list = null;
            super.clearPages();
        }

        @Override
        public void initList() {
            list = new ArrayList<>();
        }

        @Override
        public boolean shouldRequestMoreItems() {
            // True only while no list exists, that is before initList or addItem and after
            // clearPages.
            return list == null;
        }

        @Override
        public void addItem(Listable item) {
            // Creates the list on demand, so items can be added before initList; null items are
            // skipped.
            if (list == null)
                list = new ArrayList<>();
            if (item != null)
                list.add((Project) item);
        }
    }
}
