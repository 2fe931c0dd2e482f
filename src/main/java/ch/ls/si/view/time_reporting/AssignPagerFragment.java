/*
 * Shows one day's assigns per page of an endless pager, with each page being a CostGroup for its
 * date. Each page's data is fetched through a lazily created TimeReportingAssignService, which
 * reports back to this fragment through the AssignServiceable callbacks. The adapter builds
 * pending CostGroup pages, starts fetches and deletes, and opens the create or update effort
 * screens. Those screens share one flow id, created on first use and kept across state saves. An
 * Otto receiver registered in onCreate refreshes the current page on cost updates and adds changed
 * parents to the adapter. The start day comes from the KEY_DATE argument read in onAttach.
 */
package ch.ls.si.view.time_reporting;

import android.content.Context;
import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.Permissions;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventCostUpdated;
import ch.ls.si.controller.events.EventParentChanged;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.TimeReportingAssignService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.EndlessPagerFragment;
import ch.ls.si.view.cost_group.costunit.assign.inline.CreateEffortFragment;
import ch.ls.si.view.cost_group.costunit.inline.UpdateEffortFragment;
import ch.ls.si.view.helpers.CostGroup;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class AssignPagerFragment extends TimeReportingTabPageFragment implements AssignService.AssignServiceable {

    /**
     * Bundle key under which mFlowId survives fragment recreation.
     */
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private AssignsPagerAdapter                 mAdapter;
    private TimeReportingAssignService          mAssignService;
    /**
     * Filled in onAttach from the KEY_DATE argument; it stays null when there are no arguments,
     * and getLastDate then defers to the superclass.
     */
    private DateTime                            mInitialDate;
    /**
     * 0 means no flow id has been created yet; getFlowId assigns one lazily.
     */
    private int                                 mFlowId;

    /**
     * Created on first use with this fragment as delegate, so its results arrive in
     * onAssignsFetched and onCostUnitUpdated.
     */
    public TimeReportingAssignService getAssignService() {
         if (mAssignService == null) {
            mAssignService = TimeReportingAssignService.createForDelegate(this);
         }
        return mAssignService;
    }

    /**
     * Reached only through the event receiver, which checks getActivity() first; the current view
     * is redrawn after the event's cost is passed to addItemUnique.
     */
    protected void onParentChanged(EventParentChanged event) {
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        adapter.addItemUnique(event.cost);
        adapter.redrawCurrentView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A saved 0 restores as 0, which simply lets getFlowId create an id later.
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        // The receiver's @Subscribe methods run against this fragment's fields such as
        // mCurrentPage.
        addEventReciever(new AssignPagerEventReciever());
    }

    public int getFlowId() {
        // Because the field is saved and restored, effort fragments opened before and after a
        // recreation get the same id.
        if (mFlowId == 0) {
            mFlowId = FragmentHandler.createFlowId();
        }
        return mFlowId;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
            mInitialDate = (DateTime) args.getSerializable(TimeReportingEndlessTabHostFragment.KEY_DATE);
        }
    }

    @Override
    protected DateTime getLastDate() {
        // For example, a KEY_DATE argument set to a given day makes the first page show that day;
        // without arguments the superclass date is used.
        return mInitialDate != null ? mInitialDate : super.getLastDate();
    }

    @Override
    protected void initPager() {
        // getAdapter creates the adapter on demand, so the pager always receives the same single
        // instance.
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public AssignsPagerAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new AssignsPagerAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onFloatingActionButtonAddClicked() {

        try {
            // A fresh Assign preset to the PROJECT type is handed to the create screen; if
            // newInstance throws, the exception is reported to Analytics and no fragment is added.
            Assign assign = new Assign();
            assign.setType(ParentType.PROJECT);
            CreateEffortFragment frag1 = CreateEffortFragment.newInstance(assign, getFlowId());
            addFragment(frag1);
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected Permissions getUserPermissions() {
        return UserProfileManager.getInstance().getCurrent().getPermissions();
    }

    /**
     * Left empty: the page refresh for cost changes runs through EventCostUpdated in the receiver
     * instead.
     */
    @Override
    public void onCostUnitUpdated(CostUnit project) {

    }

    @Override
    public void onAssignsFetched(CostGroup costGroup, List<Assign> items) {
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        // The page is updated from the CostGroup returned by the service, then the progress
        // request is cleared.
        adapter.updatePage(costGroup);
        removeProgressRequester();
    }

    public class AssignPagerEventReciever {

        @Subscribe
        public void onEventCostUpdated(EventCostUpdated event) {
            // Acts only when there is an event, a current page and an attached activity; marking
            // the page pending before refreshPagerPage makes it load again.
            if ((event != null) && (mCurrentPage != null)) {
                if (getActivity() != null) {
                    mCurrentPage.isPending(true);
                    refreshPagerPage();
                }
            }
        }

        @Subscribe
        public void onEventParentChanged(EventParentChanged event) {
            if (getActivity() != null) onParentChanged(event);
        }
    }

    protected final class AssignsPagerAdapter extends TimeReportingTabPageFragment.TimeReportingPagerAdapter {

        protected AssignsPagerAdapter() {
            super();
        }

        @Override
        protected String getNothingToShowText() {
            return getString(R.string.no_assigns_in_this_day);
        }

        @Override
        protected Pageable createPageable() {
            // The first page is the start date's CostGroup, marked pending like the empty pages
            // added while scrolling.
            CostGroup cg = new CostGroup(getLastDate().toLocalDate());
            cg.isPending(true);
            return cg;
        }

        @Override
        public void addEmptyItem(LocalDate day, Direction direction) {
            // Adds a pending CostGroup for a day reached by scrolling, on the side given by
            // direction.
            CostGroup groups = new CostGroup(day);
            groups.isPending(true);
            addToAdapterList(direction, groups);
        }

        @Override
        protected CostGroup getItem(int position) {
            return (CostGroup) super.getItem(position);
        }

        @Override
        public void startRequestUpdatePage(Pageable item) {
            super.startRequestUpdatePage(item);
            TimeReportingAssignService service = getAssignService();
            // The cast holds because createPageable and addEmptyItem only ever create CostGroup
            // pages.
            CostGroup costGroup = (CostGroup) item;
            // The result comes back through onAssignsFetched, since the service was created with
            // this fragment as delegate.
            service.startRequestAssignList(costGroup, -1, false, true);
        }

        @Override
        protected void onPagerListItemClicked(Object itm) {
            try {
                // List items are cast to Assign; an exception from newInstance is reported and
                // nothing opens.
                addFragment(UpdateEffortFragment.newInstance((Assign) itm, getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        }

        @Override
        protected void startRequestRemoveItem(Pageable pageable, Object object) {
            // Progress is requested before the delete; the row object is cast to Unit and sent
            // with the "assign" tag.
            addProgressRequester();
            TimeReportingAssignService service = getAssignService();
            service.startRequestDeleteCost((CostGroup) pageable, (Unit) object, "assign");
        }
    }


}
