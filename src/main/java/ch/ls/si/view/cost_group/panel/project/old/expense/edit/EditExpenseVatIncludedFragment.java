/*
 * Lets the user choose one VatIncluded constant for an expense. newInstance rejects a null expense
 * or a zero flow id and stores both in the arguments. onCreate restores them from saved state or
 * from the arguments. Each row shows a constant's title and is checked when it matches the
 * expense's current value. Choosing a different constant writes it into the expense, redraws the
 * list and posts an event with the flow id and expense on the shared bus.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.helpers.Expense;

public final class EditExpenseVatIncludedFragment extends EnumOptionsFragment {

    private final static String TAG = EditExpenseVatIncludedFragment.class.getSimpleName();
    private final static String KEY_EXPENSE = "KEY_EXPENSE";
    private final static String KEY_FLOW_ID = "KEY_FLOW_ID";

    private Expense mExpense;
    private int mFlowId;

    protected Expense getExpense() {
        return mExpense;
    }

    /**
     * The checks run in order: a null expense is reported before a zero flow id.
     */
    public static EditExpenseVatIncludedFragment newInstance(Expense expense, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (expense == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        } else if ( flowId == 0 ) {
            throw new FlowIdNotSetException("flow id must not be zero");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_EXPENSE, expense);
        bundle.putInt(KEY_FLOW_ID, flowId);
        EditExpenseVatIncludedFragment frag = new EditExpenseVatIncludedFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as newInstance, so onCreate reads both bundles the same way.
        outState.putSerializable(KEY_EXPENSE, mExpense);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mExpense = (Expense)savedInstanceState.getSerializable(KEY_EXPENSE);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mExpense = (Expense)getArguments().getSerializable(KEY_EXPENSE);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    // <editor-fold desc="Template Code">
    @Override
    public String getActionBarTitle() {
        return getString(R.string.vat_included);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        VatIncluded option = (VatIncluded) item;

        // Set row title
        String txt = option.getTitle(getActivity());
        viewHolder.label.setText(txt);

        // Set checkbox icon state
        Expense expense = getExpense();
        VatIncluded currentVatIncluded = expense.getVatIncluded();
        // Enum constants are singletons, so comparing by identity is enough. A null current value
        // leaves every row unchecked.
        if (option == currentVatIncluded) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        // The row's item is one of the constants returned by getEnumValues.
        VatIncluded vatIncl = (VatIncluded) listView.getItemAtPosition(position);

        final Expense expense = getExpense();
        VatIncluded currentVatIncluded = expense.getVatIncluded();
        // Picking the value that is already set does nothing: the expense is not written and no
        // event is posted.
        if (currentVatIncluded != vatIncl) {
            expense.setVatIncluded(vatIncl);
            // mAdapter comes from the base fragment; refreshing it moves the checkmark to the new
            // choice.
            mAdapter.notifyDataSetChanged();

            // The event captures the flow id and expense when it is built, after the new value has
            // been set.
            SimpleBus.getBus().post(new EventEditExpenseVatIncludedUpdated());
        }
    }

    @Override
    protected VatIncluded[] getEnumValues() {
        // The list shows every VatIncluded constant in declaration order, because values() returns
        // them in that order.
        return VatIncluded.values();
    }

    /* Bus Events */
    public class EventEditExpenseVatIncludedUpdated extends EventBase {

        /**
         * Field initializers snapshot the enclosing fragment's flow id and expense reference when
         * the event is created.
         */
        private final int flowId = EditExpenseVatIncludedFragment.this.mFlowId;
        private final Expense expense = EditExpenseVatIncludedFragment.this.mExpense;

        public EventEditExpenseVatIncludedUpdated() {
            super(EditExpenseVatIncludedFragment.this);
        }

        public int getFlowId() {
            return flowId;
        }

        public Expense getExpense() {
            return expense;
        }
    }
    // </editor-fold>
}
