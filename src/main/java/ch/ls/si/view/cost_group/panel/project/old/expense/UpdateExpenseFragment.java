/*
 * Concrete editor for an existing expense. newInstance passes a clone of the given expense to
 * setupArgs, so the screen edits the clone rather than the caller's instance. The five text fields
 * are watched, and the first change switches the screen into edit mode. The save action stores the
 * inputs and sends an update request through the expense service; the base class's onCostUpdated
 * then closes the screen.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostFragment;
import ch.ls.si.view.helpers.Expense;

public final class UpdateExpenseFragment extends EditExpenseFragment implements TextWatcher {

    public static UpdateExpenseFragment newInstance(Expense cost, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        UpdateExpenseFragment fragment = new UpdateExpenseFragment();
        EditExpenseFragment.setupArgs(cost.clone(), flowId, fragment);
        return fragment;
    }

    private String TAG = UpdateExpenseFragment.class.getSimpleName();

    @Override
    protected void setupUI(View view) {
        // The base setup fills the fields before the watchers are added, so that first fill does
        // not enter edit mode.
        super.setupUI(view);
        if (etArticleNumberValue != null) {
            etArticleNumberValue.addTextChangedListener(this);
        }
        if (etNameValue != null) {
            etNameValue.addTextChangedListener(this);
        }
        if (etAmountValue != null) {
            etAmountValue.addTextChangedListener(this);
        }
        if (etCostValue != null) {
            etCostValue.addTextChangedListener(this);
        }
        if (etVatInPercentValue != null) {
            etVatInPercentValue.addTextChangedListener(this);
        }
        UIHandler.enableAllEditTexts(getView());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.edit_expense);
    }

    @Override
    protected void onSaveActionClicked() {
        // Saving first puts the typed text into the expense that the request then carries.
        super.onSaveActionClicked();
        try {
            // Progress is shown before the request and hidden again here only if no expense is
            // set.
            showProgress(true);
            Expense expense = getCost();
            // getCostService always builds an ExpenseService, so the cast holds.
            ExpenseService service = (ExpenseService) getCostService();
            service.sendRequestUpdateExpense(expense);
        }
        catch (EditCostFragment.EditEffortFragmentException e) {
            showProgress(false);
            Analytics.reportException(e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only the first change enters edit mode and rebuilds the options menu; text set by
        // refreshUI counts as a change too.
        if (!isInEditMode()) {
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
