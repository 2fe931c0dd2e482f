/*
 * Shows the expense groups of one client in a pager and routes its create, edit, update and delete
 * actions. The adapter passes group updates and deletions to one lazily created expense service
 * that reports back to this fragment. Adding and editing open expense editor fragments, and both
 * are given the same flow id. That flow id comes from the arguments on first creation, is restored
 * from saved state afterwards, and is generated on demand while it is still zero.
 */
package ch.ls.si.view.cost_group.panel.client;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.model.service.exception.ServiceException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.CostGroupPagerFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.CreateExpenseFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.UpdateExpenseFragment;
import ch.ls.si.view.helpers.CostGroup;
import ch.ls.si.view.helpers.Expense;

public final class ExpensesClientPagerFragment extends ClientPagerFragment implements ExpenseService.ExpenseServiceable {

    /**
     * The same key is used to read the arguments and to write and restore the saved state.
     */
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    /**
     * Zero means no flow has been assigned yet. getFlowId replaces it with a generated id.
     */
    private int mFlowId;
    private ExpenseService mService;

    /**
     * Creates the service on first use with this fragment as its delegate. Later calls reuse it,
     * so all results return through the ExpenseServiceable callbacks.
     */
    public ExpenseService getService() {
        if (mService == null) {
            mService = ExpenseService.createForDelegate(this);
        }
        return mService;
    }


    /**
     * Progress is shown before the request starts. The casts require the pager item to be a
     * CostGroup and the object a Unit. Any other types throw a ClassCastException.
     */
    protected void doRemoveItem(Pageable pagerable, Object object, String endpoint) {
        addProgressRequester();
        final ExpenseService service = getService();
        service.startRequestDeleteCost((CostGroup) pagerable, (Unit) object, endpoint);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the flow id so a recreated fragment goes on using the same flow.
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the arguments bundle must be present. If it has no flow id, getInt
        // yields 0 and getFlowId generates a new id later.
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            mFlowId = args.getInt(KEY_FLOW_ID);
        } else {
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
    }

    @Override
    protected void onFloatingActionButtonAddClicked() {
        // No page is loaded yet, so there is no group to attach a new expense to.
        if (mCurrentPage == null) {
            showToast(R.string.pending);
        } else {
            try {
                final Client client =  getClient();
                // The new expense is built from the current client and the group on the visible
                // page.
                final Expense exp = Expense.getInstance(client, mCurrentPage);
                final CreateExpenseFragment frag = CreateExpenseFragment.newInstance(exp, getFlowId());
                addFragment(frag);
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }

        }
    }

    @Override
    protected void initPager() {
        // getAdapter returns the one cached adapter, so a repeated initPager call sets the same
        // instance.
        final ClientExpensesPagerAdapter adapter = getAdapter();
        viewPager.setAdapter(adapter);
    }

    /**
     * For example, with mFlowId at 0 the first call stores a generated id. Later calls and the
     * saved state then all use that same value.
     */
    public int getFlowId() {
        if (mFlowId == 0 ) {
            mFlowId = FragmentHandler.createFlowId();
        }
        return mFlowId;
    }


    private ClientExpensesPagerAdapter mAdapterExpenses;

    @Override
    public ClientExpensesPagerAdapter getAdapter() {
        // Created once per fragment instance and reused afterwards.
        if (mAdapterExpenses == null) {
            mAdapterExpenses = new ClientExpensesPagerAdapter();
        }
        return mAdapterExpenses;
    }

    /**
     * A non-static inner class, so it uses the enclosing fragment's client, service, progress
     * indicator and flow id.
     */
    private class ClientExpensesPagerAdapter extends CostGroupPagerFragment.ExpensesPagerAdapter {
        @Override
        protected void doStartRequestUpdateExpenseGroup(CostGroup item) {
            // Progress is added before the request. It is removed again only when the request
            // fails to start, which keeps the counter balanced.
            try {
                addProgressRequester();
                final Client project = getClient();
                final ExpenseService service = getService();
                // Requests the expense list of the given group for the current client.
                service.startRequestExpensesList(project,item);
            } catch (ServiceException e) {
                removeProgressRequester();
                Analytics.reportException(e);
            }

        }

        @Override
        protected void onEditExpenseRowClicked(Expense expense) {
            try {
                // The update editor gets the same flow id as the create editor.
                ExpensesClientPagerFragment.this.addFragment(UpdateExpenseFragment.newInstance(expense, getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }

        }

        @Override
        protected void startRequestRemoveItem(Pageable pagerable, Object object) {
            // Uses the adapter's endpoint for the deletion.
            doRemoveItem(pagerable, object, getEndpoint());

        }
    }
}
