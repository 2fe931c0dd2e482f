/*
 * Base for the time-reporting tab pages: each pager page is one calendar day, and the pager steps
 * one day left or right. Manage and add rights come from the current user's REPORTS access
 * permissions, edit always reports false, and the feature check reads PROJECT_MANAGEMENT. Picking
 * a date updates the weekday label, moves the adapter to that date and refreshes the page. The
 * nested adapter matches pages by day, month and year and takes each holder's date from its
 * Pageable item.
 */
package ch.ls.si.view.time_reporting;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.User;
import ch.ls.core.widgets.DynamicPagerViewHolder;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.base.EndlessPagerFragment;
import ch.ls.si.widgets.dialog.DatePickerDialogFragment;

import java.text.DateFormatSymbols;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class TimeReportingTabPageFragment extends EndlessPagerFragment {

    private static final String TAG = TimeReportingTabPageFragment.class.getSimpleName();

    @Override
    public boolean isChildFragment() {
        return true;
    }

    @Override
    public void loadInitialData() {
        refreshUi();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.time_reporting);
    }


    @Override
    public LocalDate getNextDate(Direction direction, LocalDate day) {
        // RIGHT is the next day and LEFT the previous one; any other direction throws.
        switch (direction) {
            case RIGHT:
                return day.plusDays(1);
            case LEFT:
                return day.minusDays(1);
            default:
                throw new IllegalArgumentException("direction not recognized");
        }
    }

    @Override
    protected void onSettingsClicked() {

    }

    @Override
    protected void onDatePicked(int dayOfMonth, int monthOfYear, int year) {
        // The picker supplies a zero-based month, so 0 (January) becomes 1 before the label and
        // the adapter use it.
        int realMonth = monthOfYear + 1;
        refreshDateLabel(dayOfMonth, realMonth, year);
        EndlessPagerFragment.EndlessPagerAdapter adapter = getAdapter();
        adapter.showForDate(dayOfMonth,realMonth, year);
        refreshPagerPage();
    }

    @Override
    protected void setupDatePicker(OnDateSetHandler cb) {
        // The current label text is handed to the dialog; getActivity() must be non-null at this
        // point.
        DatePickerDialogFragment dialogPicker = DatePickerDialogFragment.newInstance(cb, txtDate.getText(), false);
        dialogPicker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected final boolean hasManagePermission() {
        return getAccessPermissions().manage;
    }

    @Override
    protected final boolean hasEditPermission() {
        // Final and false, so subclasses cannot turn on the generic edit path; HourPagerFragment
        // checks the REPORTS edit flag itself.
        return false;
    }

    @Override
    protected final boolean hasAddPermission() {
        return getAccessPermissions().add;
    }

    @Override
    protected final AccessPermissions getAccessPermissions() {
        return getUserPermissions().getAccessPermissionByType(PermissionType.REPORTS);
    }

    protected Permissions getUserPermissions() {
        User u = UserProfileManager.getInstance().getCurrent();
        return u.getPermissions();
    }

    @Override
    protected final boolean hasFeature() {
        return getUserPermissions().getFeatureByType(FeatureType.PROJECT_MANAGEMENT);
    }

    @Override
    protected void refreshDateLabel(int day, int month, int year) {
        // Expects a one-based month; an impossible day such as 31 for a 30-day month makes Joda
        // throw.
        DateTime dt = new DateTime(year, month, day, 0, 0);
        String wd[] = new DateFormatSymbols().getWeekdays();
        // Joda counts Monday..Sunday as 1..7, DateFormatSymbols counts Sunday..Saturday as 1..7
        int dayIndex = dt.getDayOfWeek();
        // Example: Monday is 1 in Joda and becomes 2, Monday's index in the weekday array; Sunday
        // is 7, becomes 8 and wraps to 1.
        dayIndex++;
        if (dayIndex == 8) dayIndex = 1;
        String dayName = wd[dayIndex];

        // There is no zero padding: day 3 of month 6 gives the weekday name, then "3.6." and the
        // year.
        String datetxt = dayName + " " + day + "." + month + "." + year;
        txtDate.setText(datetxt);
    }

    protected abstract class TimeReportingPagerAdapter extends EndlessPagerFragment.EndlessPagerAdapter {

        public TimeReportingPagerAdapter() {
            super();
        }

        @Override
        protected boolean isDateMatchesPage(int day, int month, int year, Pageable pageable) {
            int m = pageable.getMonth();
            int y = pageable.getYear();
            int d = pageable.getDay();

            boolean isM = m == month;
            boolean isY = y == year;
            boolean isD = d == day;

            // A page matches only when day, month and year are all equal.
            return isM && isY && isD;
        }

        @Override
        protected LocalDate getMinusTime(LocalDate dayAtTheEdge) {
            // The edge dates step by one day, the same step as getNextDate.
            return dayAtTheEdge.minusDays(1);
        }

        @Override
        protected LocalDate getPlusTime(LocalDate dayAtTheEdge) {
            return dayAtTheEdge.plusDays(1);
        }



        @Override
        protected LocalDate getDateExtracted(DynamicPagerViewHolder pvh) {
            Pageable lastAssignGroup = pvh.getItem();
            return lastAssignGroup.getDate();
        }
    }
}
