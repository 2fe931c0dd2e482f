/*
 * Edits an expense's VAT as free text. The expense goes into the arguments and saved state under
 * its class's simple name, and onCreate restores it from whichever bundle exists. The base
 * fragment shows getCurrentValueAsText and hands the typed text to setNewValue, which parses it as
 * a float and stores it on the expense. notifyItemUpdated posts an overview-updated event carrying
 * the expense on the shared bus.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.view.helpers.Expense;

public final class EditExpenseVatFragment extends EditTextFragment {

    private final static String TAG = EditExpenseVatFragment.class.getSimpleName();
    private Expense mExpense;

    protected Expense getExpense() {
        return mExpense;
    }

    /**
     * Unlike the other edit fragments, this one takes no flow id and throws the unchecked
     * IllegalArgumentException for a null expense.
     */
    public static EditExpenseVatFragment newInstance(Expense expense) {
        if (expense == null) {
            throw new IllegalArgumentException("must pass bundle");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(Expense.class.getSimpleName(), expense);
        EditExpenseVatFragment frag = new EditExpenseVatFragment();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Expense.class.getSimpleName(), mExpense);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mExpense = (Expense)savedInstanceState.getSerializable(Expense.class.getSimpleName());
        } else {
            mExpense = (Expense)getArguments().getSerializable(Expense.class.getSimpleName());
        }
    }

    // <editor-fold desc="Template Code">
    @Override
    public String getActionBarTitle() {
        return getString(R.string.vat);
    }

    @Override
    protected boolean setNewValue(String value) {
        boolean parseSuccess = true;
        // If parsing throws NumberFormatException, setVat is never reached, the VAT stays
        // unchanged and false is returned.
        try {
            Expense expense = getExpense();
            float newValue = StringHandler.floatFromStringOrZero(value);
            expense.setVat( newValue );
        } catch ( NumberFormatException e ) {
            Log.e(TAG, "NumberFormatException", e);
            parseSuccess = false;
        }
        return parseSuccess;
    }

    @Override
    protected String getCurrentValueAsText() {
        Expense expense = getExpense();
        float vat = expense.getVat();
        String txt = StringHandler.getInPrettyFormatEditText(vat);
        return txt;
    }

    @Override
    protected void onEditTextCreated(EditText et) {
        // The flags combine into a numeric keyboard that also allows a decimal separator.
        et.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected void notifyItemUpdated() {
        Expense expense = getExpense();
        // The event carries the whole expense rather than just the VAT value.
        EventOverviewUpdated event = new EventOverviewUpdated(expense);
        SimpleBus.getBus().post(event);
    }
    // </editor-fold>
}
