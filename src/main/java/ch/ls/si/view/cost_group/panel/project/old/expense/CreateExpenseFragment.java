/*
 * Creates a new expense by reusing the expense editing screen in a state that is always editable.
 * Saving collects the inputs into the expense and asks the ExpenseService to create it.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostFragment;
import ch.ls.si.view.helpers.Expense;

public final class CreateExpenseFragment extends EditExpenseFragment
{
	public static CreateExpenseFragment newInstance(Expense expense, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
		CreateExpenseFragment fragment = new CreateExpenseFragment();
		setupArgs(expense, flowId, fragment);
		return fragment;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Enabling runs only after the superclass has finished its own view setup.
		UIHandler.enableAllEditTexts(getView());
	}
	
	@Override
	public boolean isInEditMode() {
		return true;
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.new_expense);
	}

	@Override
	protected void onSaveActionClicked() {
		// Progress stays visible once the create request starts and is hidden here only when an
		// EditEffortFragmentException is caught. If getCostService returned anything other than an
		// ExpenseService, the cast would throw ClassCastException, which this catch does not
		// handle.
		try {
			showProgress(true);
			saveInputs();
			Expense exp = getCost();
			ExpenseService service = (ExpenseService) getCostService();
			service.startRequestCreateNewExpense(exp);
		} catch (EditCostFragment.EditEffortFragmentException e) {
			showProgress(false);
			Analytics.reportException(e);
		}
	}
	
}
