/*
 * Edits an expense's name through the EditTextFragment hooks. newInstance puts the Expense into
 * the arguments under its class's simple name. onCreate restores it from saved state or the
 * arguments, and onSaveInstanceState stores it under that same key. The entered text is written
 * with setName, and each update posts an EventOverviewUpdated for the expense on SimpleBus.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.view.helpers.Expense;

public final class EditExpenseNameFragment
		extends EditTextFragment
{
	
	
	public EditExpenseNameFragment()
	{
	}
	
	private static final String TAG = EditExpenseNameFragment.class.getSimpleName();
	
	
	
	
	private Expense mExpense;
	
	protected Expense getExpense()
	{
		return mExpense;
	}
	
	
	
	
	
	/**
	 * Rejects a null expense up front, so the arguments read in onCreate always carry one on a
	 * fresh start.
	 */
	public static EditExpenseNameFragment newInstance(final Expense expense)
	{
		if (expense == null)
			throw new IllegalArgumentException("must pass bundle");
		
		final Bundle args = new Bundle();
		
		args.putSerializable(Expense.class.getSimpleName(), expense);
		
		
		final EditExpenseNameFragment fragment = new EditExpenseNameFragment();
		fragment.setArguments(args);
		
		
		return fragment;
	}
	
	
	
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable(Expense.class.getSimpleName(), mExpense);
		
		super.onSaveInstanceState(outState);
	}
	
	
	
	/**
	 * On recreation the saved copy is used instead of the arguments, so the state written in
	 * onSaveInstanceState is restored.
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
		final String result = getString(R.string.name);
		return result;
	}
	
	
	
	/**
	 * The text is stored as given, with no trimming or empty check, so every input counts as
	 * accepted.
	 */
	@Override
	protected boolean setNewValue(final String text)
	{
		final Expense expense = getExpense();
		expense.setName(text);
		
		return true;
	}
	
	
	@Override
	protected String getCurrentValueAsText()
	{
		final Expense expense = getExpense();
		
		final String result = expense.getName();
		
		return result;
	}
	
	@Override
	protected void onEditTextCreated(EditText et)
	{
	}
	

	/**
	 * Subscribers get the edited expense inside an EventOverviewUpdated, the same event the
	 * amount, cost and number editors post.
	 */
	@Override
	protected void notifyItemUpdated()
	{
		final EventOverviewUpdated event = new EventOverviewUpdated(getExpense());
		SimpleBus.getBus().post(event);
	}
}
