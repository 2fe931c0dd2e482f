/*
 * Shows a project's efforts in a paging view and routes row actions to edit screens and service
 * requests. The anonymous adapter's hooks add a progress requester and then start an assign-list
 * fetch or a cost deletion through a ProjectAssignsService that is created on first use. The
 * service callback onAssignsFetched redraws the current page and removes one requester. Adding an
 * effort or editing a row opens a create or update fragment tagged with the flow id. That id is
 * created on first use and kept across recreation through the saved state.
 */
package ch.ls.si.view.cost_group.panel.project.old;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Project;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.ProjectAssignsService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.EndlessPagerFragment;
import ch.ls.si.view.cost_group.CostGroupPagerFragment;
import ch.ls.si.view.cost_group.costunit.assign.inline.CreateEffortFragment;
import ch.ls.si.view.cost_group.costunit.inline.UpdateEffortFragment;
import ch.ls.si.view.helpers.CostGroup;

import java.util.List;

public final class EffortsProjectPagerFragment extends ProjectPagerFragment implements AssignService.AssignServiceable {

    /**
     * Built when the fragment is constructed, before onCreate runs. Its hooks call back into the
     * outer fragment, so the project and the service are read only when a page asks for them.
     */
    private CostGroupPagerFragment.EffortsPagerAdapter mAdapterEfforts = new CostGroupPagerFragment.EffortsPagerAdapter() {
        @Override
        protected void doStartRequestUpdateEffortsGroup(CostGroup item) {
            // Added before the request starts, so progress stays visible until onAssignsFetched
            // removes it.
            EffortsProjectPagerFragment.this.addProgressRequester();
            ProjectAssignsService service = EffortsProjectPagerFragment.this.getmAssignService();
            // The fetch is scoped by the page's cost group and the project's id. A null project
            // throws NullPointerException here.
            service.startRequestAssignList(item, EffortsProjectPagerFragment.this.getProject().getId());

        }

        @Override
        protected void onEditEffortRowClicked(Assign eff) {
            try {
                EffortsProjectPagerFragment.this.addFragment(UpdateEffortFragment.newInstance(eff,
                        EffortsProjectPagerFragment.this.getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                // A missing flow id or bad arguments are reported, and no edit screen is opened.
                Analytics.reportException(e);
            }
        }

        @Override
        protected void startRequestRemoveItem(Pageable pagerable, Object object) {
            EffortsProjectPagerFragment.this.addProgressRequester();
            ProjectAssignsService service = EffortsProjectPagerFragment.this.getmAssignService();
            // The pager item must be a CostGroup and the removed object a Unit. Any other type
            // makes the cast throw ClassCastException.
            service.startRequestDeleteCost((CostGroup) pagerable, (Unit) object, getEndpoint());

        }
    };
    /**
     * Bundle key under which the flow id survives recreation.
     */
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    /**
     * Zero means no flow id yet. getFlowId replaces it on its first call.
     */
    private int mFlowId;
    private ProjectAssignsService mAssignService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first start nothing is read, so the id stays zero until getFlowId creates one.
        if (savedInstanceState != null) {
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id is saved as it stands. A zero saved here is restored as zero, and a new id is
        // then made on demand.
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCostUnitUpdated(final CostUnit project) {
    }

    @Override
    public void onAssignsFetched(CostGroup cg, List<Assign> items) {
        // The fetched items are not passed in here. The current page is redrawn, and then the
        // progress requester added by the request is removed. A closed pager, which the shared
        // callbacks still reach, is left alone.
        if (getActivity() == null) return;
        // This is the efforts adapter, through the getAdapter override below.
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        adapter.redrawCurrentView();
        removeProgressRequester();
    }

    //region ACCESSORS--------------------------------------------------------------------------------------
    protected CostGroupPagerFragment.EffortsPagerAdapter getAdapterEfforts() {
        return mAdapterEfforts;
    }

    /**
     * Created once with this fragment as delegate, so fetch results reach onAssignsFetched here.
     * Later calls reuse the same instance.
     */
    public ProjectAssignsService getmAssignService() {
        if(mAssignService == null){
            mAssignService = ProjectAssignsService.createForDelegate(this);
        }
        return mAssignService;
    }
    //endregion --------------------------------------------------------------------------------

    //region SETUP--------------------------------------------------------------------------------------
    @Override
    protected void initPager() {
        CostGroupPagerFragment.EffortsPagerAdapter adapter = getAdapterEfforts();
        // viewPager comes from the superclass. The same adapter instance is attached each time the
        // pager is set up.
        viewPager.setAdapter(adapter);
    }

    @Override
    public EndlessPagerFragment.EndlessPagerAdapter getAdapter() {
        return getAdapterEfforts();
    }
    //endregion --------------------------------------------------------------------------------

    //region ADD OPTIONS ------------------------------------------------------------------------------
    @Override
    protected void onFloatingActionButtonAddClicked() {
        // mCurrentPage is null until a page is known. Until then a pending toast is shown instead
        // of the form.
        if (mCurrentPage == null) {
            showToast(R.string.pending);
        } else {
            try {
                Project project = getProject();
                // The new effort is seeded with the project and the cost group of the visible
                // page.
                Assign eff = Assign.newInstance(project, mCurrentPage);
                CreateEffortFragment frag = CreateEffortFragment.newInstance(eff, getFlowId());
                addFragment(frag);
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                // A failure is only printed, and the create form is not opened.
                e.printStackTrace();
            }
        }
    }
    //endregion --------------------------------------------------------------------------------

    //region GETTERS --------------------------------------------------------------------------------
    public int getFlowId() {
        // The id is made lazily and then stays fixed. For example, a restored 0 gets a fresh id,
        // while a restored 7 is kept as 7.
        if (mFlowId == 0) {
            mFlowId = FragmentHandler.createFlowId();
        }
        return mFlowId;
    }
    //endregion --------------------------------------------------------------------------------
}
