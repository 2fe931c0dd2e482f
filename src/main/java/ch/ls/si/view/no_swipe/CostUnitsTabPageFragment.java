/*
 * Shows one tab page of cost units for a single status, fetched through a CostUnitService that is
 * created on first use and calls back into this fragment. Refresh and paging requests switch the
 * progress indicator on, and onNewListFetched and onNextBatchFetched hand the results to the base
 * list handling and switch it off. The add button opens a create form tied to a flow id that
 * survives recreation through saved state, and tapping a row opens a pager for that unit. A reload
 * runs on resume when the tab's flag is set, and when an edited unit is announced over Otto.
 */
package ch.ls.si.view.no_swipe;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.AdapterView;

import ch.dorroria.basecore.R;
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
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.CostUnitService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.CostUnitPagerFragment;
import ch.ls.si.view.cost_group.costunit.inline.CreateCostUnitFragment;
import ch.ls.si.view.cost_group.costunit.inline.EditCostUnitFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public final class CostUnitsTabPageFragment extends NoswipeTabPageFragment implements CostUnitService.CostUnitServicable {
    /**
     * Bundle key under which mFlowId is saved and restored.
     */
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private CostUnitService mCostUnitService;
    /**
     * Zero means no flow id has been assigned yet; getFlowId assigns one on first use and onCreate
     * restores it after recreation.
     */
    private int mFlowId;

    @Override
    protected TabEnabled fromKey(int statusId) {
        // Maps a numeric status id to the CostUnit.Status value that serves as this page's tab.
        return CostUnit.Status.fromKey(statusId);
    }

    @Override
    protected void startRequestMoreItems(final TabEnabled tab, final int next, final TabHostFragment.RequestFilterArguments args) {
        // The indicator stays visible until onNextBatchFetched switches it off.
        showProgress(true);
        CostUnitService service = getService();
        // The batch is requested for the page's own tab with no filter arguments; the result
        // arrives in onNextBatchFetched.
        service.startRequestMoreItems(getTab(), next, null);
    }

    /**
     * Setup the on click behaviour of the floating action button.
     *
     * @param rootView   the view that contains the floating action button.
     * @param actionBtId the id of the floating action button.
     */
    @Override
    protected final void setupFloatingActionButtonForPermission(View rootView, @IdRes int actionBtId) {
        // The button depends on both the feature flag and the add permission; isDoubleClick drops
        // a fast second tap so that two create forms are not opened.
        SIUIHandler.setupFloatingActionButtonForPermission(rootView, actionBtId, hasFeatureToAdd(), hasPermissionToAdd(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UIHandler.isDoubleClick())
                    onAddActionClicked();
            }
        });
    }

    @Override
    protected boolean hasPermissionToAdd() {
        // Reads the add right from the current user's cost-unit access permissions, so a current
        // user must be set.
        return UserProfileManager.getInstance().getCurrent().getPermissions().getAccessPermissionByType(PermissionType.COSTUNITS).add;
    }

    @Override
    protected boolean hasFeatureToAdd() {
        return UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keeps the flow id, so a recreated page keeps giving create forms the same flow.
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance keeps zero here, and getFlowId will then create a new id.
        if (savedInstanceState != null)
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);

        // Registers the Otto receiver so that edits made elsewhere can refresh this page.
        addEventReciever(new CostUnitsTabPageFragmentEventReciever());
    }

    @Override
    public void onResume() {
        super.onResume();
        final TabEnabled thisCu = getTab();
        if (thisCu.shouldReloadList()) {
            // The flag is cleared before refreshing, so later resumes do not reload again unless
            // it is set anew.
            thisCu.shouldReloadList(false);
            startRefreshItems();
        }
    }

    public int getFlowId() {
        // The id is created once and then reused, so every create form opened from this page
        // shares one flow.
        if (mFlowId == 0) {
            mFlowId = FragmentHandler.createFlowId();
        }
        return mFlowId;
    }

    private CostUnitService getService() {
        // One service per fragment, with this page as its delegate for the fetch callbacks.
        if (mCostUnitService == null)
            mCostUnitService = CostUnitService.createForDelegate(this);
        return mCostUnitService;
    }

    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new CostUnitsListWrapper();
    }

    @Override
    protected void startRefreshItems(final TabEnabled tab, final TabHostFragment.RequestFilterArguments args) {
        showProgress(true);
        // Fetches the first page for the given tab; the result arrives in onNewListFetched.
        getService().startRequestListItems(tab, null);
    }

    @Override
    protected boolean onAddActionClicked() {
        try {
            // Starts the form with an empty CostUnit; argument or flow-id failures are reported to
            // analytics instead of crashing, and true is returned either way.
            addFragment(CreateCostUnitFragment.newInstance(new CostUnit(),getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
        return true;
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        final SIUser user = UserProfileManager.getInstance().getCurrent();
        final Permissions permissions = user.getPermissions();
        // The same access entry that hasPermissionToAdd reads, returned whole.
        return permissions.getAccessPermissionByType(PermissionType.COSTUNITS);
    }

    @Override
    public void onCostUnitUpdated(CostUnit cu) {

    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.cost_units);
    }

    @Override
    public void onNextBatchFetched(final ResponseList<CostUnit> cus) {
        // Appends the batch before hiding the indicator that startRequestMoreItems showed.
        processNextBatch(cus);
        showProgress(false);
    }

    @Override
    public void onNewListFetched(final ResponseList<CostUnit> cus) {
        processNewBatch(cus);
        showProgress(false);
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!UIHandler.isDoubleClick()) {
                    // The click position is shifted down by one before lookup, so the row at
                    // position 1 maps to adapter item 0.
                    final CostUnit itm = (CostUnit) getAdapter().getItem(position - 1);
                    addFragment(CostUnitPagerFragment.newInstance(itm));
                }
            }
        };
    }

    @Override
    public void onCostUnitFetched(CostUnit item) {

    }

    /**
     * The list wrapper.
     */
    private static class CostUnitsListWrapper extends ListEnabledFragment.ListWrapper {
        /**
         * The list of cost units.
         */
        public ArrayList<CostUnit> list;

        @Override
        public ArrayList<CostUnit> getList() {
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
                list.add((CostUnit) item);
        }
    }

    /**
     * The event reciever defining the callbacks and the subscription methods.
     */
    private class CostUnitsTabPageFragmentEventReciever {
        /**
         * Event when a cost unit has been changed.
         */
        @Subscribe
        public void onEventCostUnitChanged(EditCostUnitFragment.EventCostUnitChanged e) {
            // The status of the edited unit, not this page's tab, decides whether a reload
            // happens.
            final CostUnit.Status status = e.getCostUnit().getStatus();
            // The flag is read from the edited unit's status, so this page refreshes whichever tab
            // it shows. Only the page of that status clears the flag, so a tab that the unit moved
            // to still reloads when it is shown.
            if (status.shouldReloadList()) {
                if (status.equals(getTab()))
                    status.shouldReloadList(false);
                startRefreshItems();
            }
        }
    }
}
