/*
 * Holds the base for an endless pager whose pages are months, each one a CostGroup. Moving past
 * either edge adds a page one month earlier or later. The date picker jumps to a month and year,
 * always using day 1, and the label shows the month name and year. Two adapter bases, one for
 * expenses and one for assigns, send page refresh requests and row clicks to subclass hooks and
 * give their endpoint name and empty-page text. A bus receiver handles EventCostUpdated by calling
 * onParentChanged and then asking the adapter to reload its page.
 */
package ch.ls.si.view.cost_group;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.MonthsEnum;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.widgets.DynamicPagerViewHolder;
import ch.ls.si.controller.events.EventCostUpdated;
import ch.ls.si.model.Assign;
import ch.ls.si.view.base.EndlessPagerFragment;
import ch.ls.si.view.helpers.CostGroup;
import ch.ls.si.view.helpers.Expense;
import ch.ls.si.widgets.dialog.DatePickerDialogFragment;

import com.squareup.otto.Subscribe;

import org.joda.time.LocalDate;

public abstract class CostGroupPagerFragment
        extends EndlessPagerFragment {
    private static final String TAG = CostGroupPagerFragment.class.getSimpleName();

    @Override
    protected void setupDatePicker(OnDateSetHandler cb){
        // The current label text is passed in as the picker's starting value.
        DatePickerDialogFragment dialogPicker = DatePickerDialogFragment.newInstance(cb, txtDate.getText(), true);
        dialogPicker.show(getActivity().getSupportFragmentManager(), "datePicker");    }
    @Override
    protected void onDatePicked(int ignore, int realMonth, int year){
        refreshDateLabel(1, realMonth, year);
        EndlessPagerAdapter adapter = getAdapter();
        adapter.showForDate(1, realMonth, year);
        refreshPagerPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventReciever(new CostGroupPagerFragmentEventReceiver());
    }

    @Override
    protected void refreshDateLabel(int day, int month, int year){

        // Month is 1-based while MonthsEnum is indexed from 0, so month 3 uses index 2; the day is
        // not shown.
        String date = getString(MonthsEnum.fullName(month -1)) + " " + year;
        txtDate.setText(date);
    }
    protected abstract void onParentChanged(EventCostUpdated event);

    public abstract class CostGroupPagerAdapter extends EndlessPagerAdapter{
        public CostGroupPagerAdapter() {
            super();
        }
        @Override
        protected Pageable createPageable() {
            // The first page is the current month, marked pending until its data is requested.
            CostGroup cg = new CostGroup(LocalDate.now());
            cg.isPending(true);
            return cg;
        }
        @Override
        protected boolean isDateMatchesPage(int day, int month, int year, Pageable page) {
            int pageMonth = page.getMonth();
            int pageYear = page.getYear();
            boolean isM = pageMonth == month;
            boolean isY = pageYear == year;

            return isM && isY;

        }
        @Override
        public void addEmptyItem(LocalDate day, Direction direction) {
            CostGroup groups = new CostGroup(day);
            // Empty edge pages start as pending placeholders, just like the first page.
            groups.isPending(true);
            addToAdapterList(direction, groups);
        }
        @Override
        protected CostGroup getItem(int position){
            return (CostGroup)super.getItem(position);
        }
        @Override
        protected LocalDate getDateExtracted(DynamicPagerViewHolder pvh){
            CostGroup lastAssignGroup = (CostGroup)pvh.getItem();
            // The edge date is always the first day of the page's month, so getMinusTime and
            // getPlusTime step cleanly from month to month.
            return new LocalDate(lastAssignGroup.getYear(), lastAssignGroup.getMonth(), 1);
        }
        @Override
        protected LocalDate getMinusTime(LocalDate dayAtTheEdge){
            return dayAtTheEdge.minusMonths(1);
        }
        @Override
        protected LocalDate getPlusTime(LocalDate dayAtTheEdge) {
            return dayAtTheEdge.plusMonths(1);
        }
        protected abstract String getEndpoint();
    }
    public abstract class ExpensesPagerAdapter extends CostGroupPagerAdapter {
        protected ExpensesPagerAdapter() {
            super();
        }
        @Override
        public void startRequestUpdatePage(Pageable item) {
            doStartRequestUpdateExpenseGroup((CostGroup)item);
        }
        protected abstract void doStartRequestUpdateExpenseGroup(CostGroup costGroup);
        @Override
        protected String getEndpoint() {
            // Endpoint name that sets expense adapters apart from assign adapters.
            return "expense";
        }
        @Override
        protected void onPagerListItemClicked(Object item) {
            // Rows are expected to hold Expense objects; any other type fails the cast.
            Expense expense = (Expense)item;
            onEditExpenseRowClicked(expense);
        }
        @Override
        protected String getNothingToShowText() {
            return getString(R.string.no_expenses_in_this_month);
        }
        protected abstract void onEditExpenseRowClicked(Expense expense);
    }
    public abstract class EffortsPagerAdapter extends CostGroupPagerAdapter {
        protected EffortsPagerAdapter() {
            super();
        }
        @Override
        public void startRequestUpdatePage(Pageable item) {
            doStartRequestUpdateEffortsGroup((CostGroup)item);
        }
        protected abstract void doStartRequestUpdateEffortsGroup(CostGroup costGroup);
        @Override
        protected String getEndpoint() {
            // Endpoint name that sets assign adapters apart from expense adapters.
            return "assign";
        }
        @Override
        protected void onPagerListItemClicked(Object item) {
            // Rows are expected to hold Assign objects; any other type fails the cast.
            Assign eff = (Assign)item;
            onEditEffortRowClicked(eff);
        }
        @Override
        protected String getNothingToShowText() {
            return getString(R.string.no_assigns_in_this_month);
        }
        protected abstract void onEditEffortRowClicked(Assign effort);
    }
    public class CostGroupPagerFragmentEventReceiver {
        @Subscribe
        public void onEventCostUpdated(EventCostUpdated event){
            // Events that arrive while the fragment is detached are ignored.
            if(getActivity() == null)
                return;
            onParentChanged(event);
            // Runs after the subclass has applied the change, so the reloaded page reflects it.
            getAdapter().startRequestUpdatePage();
        }
    }
}
