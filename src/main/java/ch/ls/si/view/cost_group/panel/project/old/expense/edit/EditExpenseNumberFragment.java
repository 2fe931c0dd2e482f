/*
 * Edits an expense's number, kept as free text, through the EditTextFragment hooks. The Expense is
 * passed in the arguments under its class's simple name and is saved and restored under that same
 * key. Text is written with setNumber without parsing. Each update posts an EventOverviewUpdated
 * carrying the expense on SimpleBus.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.view.helpers.Expense;

public final class EditExpenseNumberFragment
		extends EditTextFragment
{
	
	public EditExpenseNumberFragment()
	{
	}
	
	private static final String TAG = EditExpenseNumberFragment.class.getSimpleName();
	
	
	private Expense mExpense;
	
	protected Expense getExpense()
	{
		return mExpense;
	}
	
	
	
	/**
	 * A null expense throws before any bundle is built, so onCreate can rely on the argument being
	 * present when there is no saved state.
	 */
	public static EditExpenseNumberFragment newInstance(final Expense expense)
	{
		if (expense == null)
			throw new IllegalArgumentException("must pass bundle");
		
		final Bundle args = new Bundle();
		
		args.putSerializable(Expense.class.getSimpleName(), expense);
		
		
		final EditExpenseNumberFragment fragment = new EditExpenseNumberFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	
	
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable(Expense.class.getSimpleName(), mExpense);
		
		super.onSaveInstanceState(outState);
	}
	
	
	
	/**
	 * The saved state takes priority, so an expense edited before recreation is the one restored.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			mExpense = (Expense) savedInstanceState.getSerializable(Expense.class.getSimpleName());
		} else {
			mExpense = (Expense) getArguments().getSerializable(Expense.class.getSimpleName());
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@Override
	public String getActionBarTitle()
	{
		final String result = getString(R.string.number);
		return result;
	}
	
	
	
	/**
	 * Unlike the amount editor, nothing is parsed: input such as "A-17" is stored as is and always
	 * succeeds.
	 */
	@Override
	protected boolean setNewValue(final String text)
	{
		final Expense expense = getExpense();
		expense.setNumber(text);
		
		return true;
	}
	
	
	@Override
	protected String getCurrentValueAsText()
	{
		final Expense expense = getExpense();
		final String result = expense.getNumber();
		
		return result;
	}
	
	
	
	/**
	 * No input type is set, so the field accepts letters as well as digits.
	 */
	@Override
	protected void onEditTextCreated(final EditText et)
	{
	}
	
	
	@Override
	protected void notifyItemUpdated()
	{
		final EventOverviewUpdated event = new EventOverviewUpdated(getExpense());
		SimpleBus.getBus().post(event);
	}
}
