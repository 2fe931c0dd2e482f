/*
 * Shows a project's expenses in a paging view, with the adapter's refresh and edit hooks forwarded
 * to this fragment. Page refreshes and deletions add a progress requester and then go through an
 * ExpenseService that is created on first use. Row edits and the add button open update or create
 * fragments that carry the flow id. On first creation the flow id is read from the arguments, and
 * afterwards from the saved state. getFlowId makes a new id while it is still zero.
 */
package ch.ls.si.view.cost_group.panel.project.old;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Project;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.model.service.exception.ServiceException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.EndlessPagerFragment;
import ch.ls.si.view.cost_group.CostGroupPagerFragment;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.CreateExpenseFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.UpdateExpenseFragment;
import ch.ls.si.view.helpers.CostGroup;
import ch.ls.si.view.helpers.Expense;

public final class ExpensesProjectPagerFragment extends ProjectPagerFragment implements ExpenseService.ExpenseServiceable {
    /**
     * Refresh and edit are forwarded to the outer class's protected methods, while removal is
     * handled inline.
     */
    private CostGroupPagerFragment.ExpensesPagerAdapter mAdapterExpenses = new CostGroupPagerFragment.ExpensesPagerAdapter() {
        @Override
        protected void doStartRequestUpdateExpenseGroup(CostGroup item) {
            ExpensesProjectPagerFragment.this.doStartRequestUpdateExpenseGroup(item);
        }

        @Override
        protected void onEditExpenseRowClicked(Expense expense) {
            ExpensesProjectPagerFragment.this.onEditExpenseRowClicked(expense);
        }

        @Override
        protected void startRequestRemoveItem(Pageable pagerable, Object object) {
            ExpensesProjectPagerFragment.this.addProgressRequester();
            ExpenseService service = ExpensesProjectPagerFragment.this.getService();
            // The pager item must be a CostGroup and the removed object a Unit, or the casts throw
            // ClassCastException.
            service.startRequestDeleteCost((CostGroup) pagerable, (Unit) object, getEndpoint());
        }
    };
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private int mFlowId;
    private ExpenseService mExpenseService;

    /**
     * Built once with this fragment as delegate, so list and delete results return to its
     * ExpenseServiceable callbacks.
     */
    public ExpenseService getService() {
        if (mExpenseService == null) {
            mExpenseService = ExpenseService.createForDelegate(this);
        }
        return mExpenseService;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // getArguments must be non-null here. The tab host's bundle holds only the project, so
            // getInt yields 0 and getFlowId creates the id later.
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        } else {
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
    }

    protected void onEditExpenseRowClicked(Expense item) {

        try {
            addFragment(UpdateExpenseFragment.newInstance(item, getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            // A failure is reported, and no edit screen is opened.
            Analytics.reportException(e);
        }
    }

    protected void doStartRequestUpdateExpenseGroup(CostGroup item) {
        try {
            // Added before the request, so progress shows while the list loads.
            addProgressRequester();
            Project project = getProject();
            ExpenseService service = getService();
            // The list is requested for the project together with the cost group of the page being
            // shown.
            service.startRequestExpensesList(project, item);

        } catch (ServiceException e) {
            Analytics.reportException(e);
        }
    }

    protected CostGroupPagerFragment.ExpensesPagerAdapter getAdapterExpenses() {
        return mAdapterExpenses;
    }

    @Override
    protected void initPager() {
        CostGroupPagerFragment.ExpensesPagerAdapter adapter = getAdapterExpenses();
        // The same adapter instance is attached each time the pager is set up.
        viewPager.setAdapter(adapter);
    }

    @Override
    public EndlessPagerFragment.EndlessPagerAdapter getAdapter() {
        return getAdapterExpenses();
    }

    //region ADD OPTIONS ------------------------------------------------------------------------------
    @Override
    protected void onFloatingActionButtonAddClicked() {
        // With no known page yet, a pending toast replaces the create form.
        if (mCurrentPage == null) {
            showToast(R.string.pending);
        } else {
            try {
                Project project = getProject();
                // The new expense is seeded from the project and the visible page's cost group.
                Expense exp = Expense.getInstance(project, mCurrentPage);
                EditCostFragment frag = CreateExpenseFragment.newInstance(exp, getFlowId());
                addFragment(frag);
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        }
    }
    //endregion --------------------------------------------------------------------------------

    //region GETTERS --------------------------------------------------------------------------------
    public int getFlowId() {
        // The id is created once when none came from the arguments or the saved state, and is then
        // reused for every screen opened here.
        if (mFlowId == 0) {
            mFlowId = FragmentHandler.createFlowId();
        }
        return mFlowId;
    }
    //endregion --------------------------------------------------------------------------------
}
