/*
 * Shows the efforts assigned to one cost unit as a pager, one page per pageable period, and opens
 * child screens to edit the cost unit or to create and edit efforts. The cost unit comes from the
 * arguments on first creation and from saved state afterwards. It is completed through the shared
 * CostUnitAssignService when needed, and the service's callbacks clear the progress indicator. The
 * inner adapter fetches each page's list and deletes items through that same service. A lazily
 * created flow id is passed to every child fragment, and all permission checks read the current
 * user's COSTUNITS access and project management feature.
 */
package ch.ls.si.view.cost_group.costunit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventCostUpdated;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Unit;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.CostService;
import ch.ls.si.model.service.CostUnitAssignService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.CostGroupPagerFragment;
import ch.ls.si.view.cost_group.costunit.assign.inline.CreateEffortFragment;
import ch.ls.si.view.cost_group.costunit.inline.UpdateEffortFragment;
import ch.ls.si.view.helpers.CostGroup;

import java.util.List;

public final class CostUnitPagerFragment
    extends CostGroupPagerFragment
    implements
    AssignService.AssignServiceable
{
    public static final String TAG = CostUnitPagerFragment.class.getSimpleName();
    private static final String KEY_COST_UNIT = "KEY_COST_UNIT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    /**
     * Updated in place by updateShallow rather than replaced, so the instance identity that
     * onParentChanged compares against stays the same.
     */
    private CostUnit mCostUnit;
    private AssignsPagerAdapter mAdapter;
    private CostUnitAssignService mService;
    /**
     * Zero means no flow id yet; getFlowId creates one on demand, and it is saved with the
     * instance state so a recreated fragment keeps the same id.
     */
    private int mFlowId;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.spacerTabs).setVisibility(View.GONE);
    }

    @Override
    protected boolean hasManagePermission() {
        // Each permission check fetches the COSTUNITS access permissions afresh, so it follows the
        // profile that is current at the time of the call.
        return getAccessPermissions().manage;
    }

    @Override
    protected boolean hasEditPermission() {
        return getAccessPermissions().edit;
    }

    @Override
    protected boolean hasAddPermission() {
        return getAccessPermissions().add;
    }

    @Override
    protected boolean hasFeature() {
        final Permissions perm = getUserPermissions();
        boolean result = perm.getFeatureByType(FeatureType.PROJECT_MANAGEMENT);
        return result;
    }

    private Permissions getUserPermissions() {
        // Resolves through the profile singleton on every call instead of caching permissions in
        // the fragment.
        return UserProfileManager.getInstance().getCurrent().getPermissions();
    }


    public static CostUnitPagerFragment newInstance(CostUnit costUnit) {
        // Fails fast with an unchecked exception; the child factories below use checked exceptions
        // instead.
        if(costUnit == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_COST_UNIT, costUnit);
        CostUnitPagerFragment fragment = new CostUnitPagerFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_COST_UNIT, mCostUnit);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        // The flow id is saved even while still zero; onCreate then restores zero, and getFlowId
        // creates a new id later.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fields are assigned before super.onCreate, so the cost unit is already set for any
        // override reached from the base class during creation.
        if (savedInstanceState != null) {
            mCostUnit = (CostUnit) savedInstanceState.getSerializable(KEY_COST_UNIT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            // A fresh start only carries the cost unit; mFlowId stays zero until getFlowId is
            // first called.
            mCostUnit = (CostUnit) getArguments().getSerializable(KEY_COST_UNIT);
        }
		super.onCreate(savedInstanceState);
    }

    @Override
    public void loadInitialData() {
        CostUnit cu = getCostUnit();
        // An incomplete cost unit is loaded from the service, and onCostUnitUpdated later removes
        // the progress requester added here; a complete one is shown straight away.
        if (!cu.isComplete()) {
            addProgressRequester();
            final CostUnitAssignService service = getService();
            service.startRequestGetCostUnit(cu);
        } else {
            refreshUi();
        }
    }

    @Override
    public String getActionBarTitle() {
        final CostUnit cu = getCostUnit();
        String name = cu.getName();
        // Falls back to the generic cost units label when the name is empty.
        if (StringHandler.isEmptyString(name)) {
            name = getString(R.string.cost_units);
        }
        return name;
    }

    @Override
    protected void initPager() {
        AssignsPagerAdapter adapter = getAdapter();
        viewPager.setAdapter(adapter);
    }


    private CostUnit getCostUnit() {
        return mCostUnit;
    }

    @Override
    public void onCostUnitUpdated(CostUnit costUnit) {
        // A result that arrives after the fragment has left its activity is dropped.
        if (getActivity() != null) {
            final CostUnit currentCostUnit = getCostUnit();
            // Only id, name, description and status are copied onto the existing object, so
            // references held elsewhere still see the update.
            updateShallow(currentCostUnit, costUnit);
            refreshUi();
            removeProgressRequester();
        }

    }

    private void updateShallow(CostUnit currentCostUnit, CostUnit costUnit) {
        currentCostUnit.setId(costUnit.getId());
        currentCostUnit.setName(costUnit.getName());
        currentCostUnit.setDescription(costUnit.getDescription());
        currentCostUnit.setStatus(costUnit.getStatus());
    }

    @Override
    public void onAssignsFetched(CostGroup cg, List<Assign> items) {
        // Only clears the progress indicator; the fetched items are not used here.
        removeProgressRequester();
    }


    public int getFlowId() {
        // Example: the first call stores the id from FragmentHandler.createFlowId, and every later
        // call returns that same stored value.
        if (mFlowId == 0) {
            mFlowId = FragmentHandler.createFlowId();
        }

        return mFlowId;
    }

    /**
     * @return the service
     */
    public CostUnitAssignService getService() {
        // Created lazily with this fragment as its delegate, so the cost unit callbacks come back
        // here.
        if (mService == null) {
            mService = CostUnitAssignService.create(this);
        }
        return mService;
    }

    @Override
    protected final void onSettingsClicked() {
        try {
            // The child factory throws on a null cost unit or a zero flow id; the exception is
            // reported and no screen opens.
            addFragment(UpdateCostUnitFragment.newInstance(getCostUnit(), getFlowId()));
        } catch (WrongFragmentArgumentsException |
                FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected void onParentChanged(EventCostUpdated event) {
        CostUnit cu = getCostUnit();
        // Compares references, so only the very instance held here triggers a rebuild, not an
        // equal copy.
        if (cu == event.parent) {
            recreateAdapter();
        }
    }

    @Override
    public AssignsPagerAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new AssignsPagerAdapter();
		}
        return mAdapter;
    }


    @Override
    protected final void onFloatingActionButtonAddClicked() {
        // With no page loaded yet there is no period to attach the new effort to, so only a
        // pending toast is shown.
        if (mCurrentPage == null) {
            showToast(R.string.pending);
        } else {
            try {
                CostUnit project = getCostUnit();
                // The new effort is prefilled with this cost unit and the visible page before the
                // create screen opens.
                final Assign assign = Assign.newInstance(project, mCurrentPage);
                final UIBaseFragment frag = CreateEffortFragment.newInstance(assign, getFlowId());
                addFragment(frag);
            } catch (WrongFragmentArgumentsException |
                    FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        }

    }

    private class AssignsPagerAdapter
        extends CostGroupPagerAdapter
    {

        @Override
        public void startRequestUpdatePage(Pageable ag) {
            // The base handling runs first, then the page's assign list for this cost unit is
            // requested, and the result goes to onAssignsFetched.
            super.startRequestUpdatePage(ag);
            final CostUnit costUnit = getCostUnit();
            final CostUnitAssignService service = getService();
            service.startRequestCostList(costUnit, ag, CostUnitPagerFragment.this);
        }

        /**
         * Remove item from the pager list
         */
        @Override
        protected void startRequestRemoveItem(Pageable pagerable, Object object) {
            // The pageable and item are cast to CostGroup and Unit for the delete request; the
            // CostUnitAssignService is used through its CostService type.
            addProgressRequester();
            final CostService service = getService();
            service.startRequestDeleteCost((CostGroup) pagerable, (Unit) object, getEndpoint());
        }

        @Override
        protected String getEndpoint() {
            // Resource name sent with delete requests from this adapter.
            return "assign";
        }




        @Override
        protected void onPagerListItemClicked(final Object itm) {
            try {
                // Pager items are cast to Assign and opened in the effort editor with this
                // screen's flow id.
                addFragment(UpdateEffortFragment.newInstance((Assign) itm, getFlowId()));
            } catch (
                    FlowIdNotSetException |
                    WrongFragmentArgumentsException
                    e) {
                Analytics.reportException(e);
            }
        }

        @Override
        protected String getNothingToShowText() {
            return getString(R.string.no_assigns_in_this_month);
        }
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        final Permissions perm = getUserPermissions();
        // Every access check above goes through this lookup of the COSTUNITS permission type.
        final AccessPermissions result = perm.getAccessPermissionByType(PermissionType.COSTUNITS);
        return result;
    }
}
