/*
 * Shows one day per page, each page being a ReportingDate whose Time entries are requested through
 * a lazily created TimeReportingService. The service reports back through the delegate methods,
 * which redraw, remove or update items in the adapter and release the progress indicator. The
 * floating button opens a create screen prefilled with a one-hour Time on the current page's day.
 * A list click opens the edit screen only when both the feature check and the reports edit
 * permission pass. An Otto receiver refreshes the page when a Time is created and applies updated
 * Times to the adapter.
 */
package ch.ls.si.view.time_reporting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.si.controller.events.EventTimeCreated;
import ch.ls.si.controller.events.EventTimeUpdated;
import ch.ls.si.model.ReportingDate;
import ch.ls.si.model.Time;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.TimeReportingService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.base.EndlessPagerFragment;
import ch.ls.si.view.time_reporting.edit.CreateTimeOverviewFragment;
import ch.ls.si.view.time_reporting.edit.UpdateTimeOverviewFragment;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class HourPagerFragment extends TimeReportingTabPageFragment implements TimeReportingService.TimeReportingServiceDelegate {

    private TimePagerAdapter mAdapterTime;
    private TimeReportingService mService;
    /**
     * Read from arguments only on first creation; after a recreation it stays null, so getLastDate
     * falls back to the superclass and the flag sent to requestTimeList changes.
     */
    @Nullable
    private DateTime mInitialDate;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When savedInstanceState is present, the arguments are skipped on purpose.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                mInitialDate = (DateTime) args.getSerializable(TimeReportingEndlessTabHostFragment.KEY_DATE);
            }
        }

        addEventReciever(new HourPagerEventreciever());
    }

    @Override
    protected DateTime getLastDate() {
        return mInitialDate != null ? mInitialDate : super.getLastDate();
    }

    /**
     * Created once with this fragment as delegate, so fetch, create, update and delete results
     * come back to the on... methods below.
     */
    public TimeReportingService getService() {
        if (mService == null) {
            mService = TimeReportingService.createForDelegate(this);
        }
        return mService;
    }

    @Override
    public void onTimesFetched(Pageable pagerable, List<Time> times) {
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        // Redraws the current view, then releases the progress request taken in
        // startRequestUpdatePage.
        adapter.redrawCurrentView();
        removeProgressRequester();
    }


    @Override
    public void onTimeCreated(Time time) {
        // Hides the progress that onEventTimeCreated showed when the page refresh started.
        showProgress(false);
    }

    @Override
    public void onTimeDeleted(Time time) {
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        // Removes the deleted Time from the adapter and releases the progress taken in
        // startRequestRemoveItem.
        adapter.removeItem(time);
        removeProgressRequester();
    }

    @Override
    public void onTimeUpdated(Time time) {
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        // Updates the item in place; no progress was requested for updates, so none is released.
        adapter.updatePageWithItem(time);
    }

    @Override
    protected void initPager() {
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public EndlessPagerFragment.EndlessPagerAdapter getAdapter() {
        if (mAdapterTime == null) {
            mAdapterTime = new TimePagerAdapter();
        }
        return mAdapterTime;
    }

    @Override
    protected void onFloatingActionButtonAddClicked() {
        Time time = new Time();
        time.start = LocalTime.now();
        // LocalTime wraps past midnight: a start of 23:30 gives an end of 00:30 on the same date.
        time.end = time.start.plusHours(1);
        // Uses the visible page's day when there is one, otherwise today.
        time.date = mCurrentPage != null ? mCurrentPage.getDate() : LocalDate.now();

        CreateTimeOverviewFragment frag = CreateTimeOverviewFragment.newInstance(time);
        addFragment(frag);
    }

    private final class TimePagerAdapter extends TimeReportingPagerAdapter {


        public TimePagerAdapter() {
            super();
        }

        @Override
        public void startRequestUpdatePage(Pageable ag) {

            // Each fetch requests progress, which onTimesFetched releases.
            addProgressRequester();

            TimeReportingService service = getService();
            ReportingDate rd = (ReportingDate) ag;

            // The second argument is true only when no initial date came in the arguments.
            service.requestTimeList(rd, mInitialDate == null);
        }

        @Override
        public void addEmptyItem(LocalDate day, Direction direction) {
            ReportingDate groups = new ReportingDate(day);
            groups.isPending(true);
            addToAdapterList(direction, groups);
        }

        @Override
        protected ReportingDate createPageable() {
            ReportingDate cg = new ReportingDate(getLastDate().toLocalDate());
            cg.isPending(true);
            return cg;
        }

        @Override
        protected void onPagerListItemClicked(Object itm) {
            // The feature is checked first, so a user lacking both the feature and the permission
            // sees the subscription message.
            if(! hasFeature()) {
                showToast(R.string.this_function_is_not_availeable_with_your_subscription_package);
            }else if(!hasPermission()) {
                showToast(R.string.you_dont_have_enough_permissions_to_edit);
            }else{
                Time time = (Time) itm;
                addFragment(UpdateTimeOverviewFragment.newInstance(time));
            }
        }

        /**
         * Reads the REPORTS edit flag directly, because the base class's hasEditPermission always
         * returns false.
         */
        private boolean hasPermission() {
            Permissions perms = UserProfileManager.getInstance().getCurrent().getPermissions();
            AccessPermissions p = perms.getAccessPermissionByType(PermissionType.REPORTS);
            return p.edit;
        }

        @Override
        protected String getNothingToShowText() {
            return getString(R.string.no_working_hours_at_this_day);
        }



        @Override
        protected void startRequestRemoveItem(Pageable pagerable, Object object) {
            addProgressRequester();
            TimeReportingService service = getService();
            // The outcome arrives in onTimeDeleted, which removes the item from the adapter.
            service.startRequestDeleteTime((Time) object);
        }
    }

    private class HourPagerEventreciever {

        @Subscribe
        public void onEventTimeCreated(EventTimeCreated etc) {
            // Acts only for a Time sender, with a current page and an attached activity; the
            // progress shown here is hidden again in onTimeCreated.
            if (etc != null) {
                if (mCurrentPage != null) {
                    if (etc.sender instanceof Time) {
                        if (getActivity() != null) {
                            mCurrentPage.isPending(true);
                            refreshPagerPage();
                            showProgress(true);
                        }
                    }
                }
            }
        }

        @Subscribe
        public void onEventTimeUpdated(EventTimeUpdated etc) {
            Object sender = etc.sender;
            // Non-Time senders are ignored; a Time is applied through onTimeUpdated without
            // marking the page pending.
            if (sender instanceof Time) {
                Time time = (Time) sender;
                onTimeUpdated(time);
            }
        }

    }
}
