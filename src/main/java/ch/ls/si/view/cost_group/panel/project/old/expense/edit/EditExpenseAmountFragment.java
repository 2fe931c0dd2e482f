/*
 * Edits an expense's whole-number amount through the shared EditTextFragment flow. newInstance
 * stores the Expense in the arguments bundle under the class's simple name. onCreate reads it
 * back, and onSaveInstanceState writes it out under the same key. The text hooks convert between
 * the int amount and its text, and notifyItemUpdated posts an EventOverviewUpdated for the same
 * expense on SimpleBus.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.view.helpers.Expense;

public final class EditExpenseAmountFragment
		extends EditTextFragment
{
	
	public EditExpenseAmountFragment()
	{
	}
	
	private static final String TAG = EditExpenseAmountFragment.class.getSimpleName();
	
	
	/**
	 * A null expense is rejected here, so onCreate can expect the arguments bundle to hold an
	 * Expense on a fresh start.
	 */
	public static EditExpenseAmountFragment newInstance(final Expense expense)
	{
		if (expense == null)
			throw new IllegalArgumentException("must pass bundle");
		
		
		final Bundle args = new Bundle();
		
		args.putSerializable(Expense.class.getSimpleName(), expense);
		
		
		final EditExpenseAmountFragment fragment = new EditExpenseAmountFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	
	
	
	
	
	
	private Expense mExpense;
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable(Expense.class.getSimpleName(), mExpense);
		
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The saved state wins over the arguments, so after recreation the expense written in
	 * onSaveInstanceState is used rather than the one first passed to newInstance.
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
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	protected Expense getExpense()
	{
		return mExpense;
	}
	
	
	
	
	@Override
	public String getActionBarTitle()
	{
		
		
		final String result = getString(R.string.amount);
		
		
		return result;
	}
	
	
	
	
	/**
	 * Integer.parseInt accepts only an optional sign and digits: "42" stores 42, while "12.5", ""
	 * and "3000000000" (past int range) throw, which is logged and reported as false so the amount
	 * stays unchanged.
	 */
	@Override
	protected boolean setNewValue(final String text)
	{
		boolean result;
		
		try {
			final Expense expense = getExpense();
			final int amount = Integer.parseInt(text);
			
			expense.setAmount(amount);
			
			result = true;
		} catch (final NumberFormatException e) {
			Log.e(TAG, "NumberFormatException", e);
			result = false;
		}
		
		
		return result;
	}
	
	
	@Override
	protected String getCurrentValueAsText()
	{
		final Expense expense = getExpense();
		final int amount = expense.getAmount();
		final String text = String.valueOf(amount);
		
		return text;
	}
	
	
	/**
	 * Numeric input type without the decimal flag, matching the integer parse in setNewValue.
	 */
	@Override
	protected void onEditTextCreated(EditText et)
	{
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	

	/* (non-Javadoc)
	 * @see ch.ls.core.fragments.EditTextFragment#notifyItemUpdated()
	 */
	@Override
	protected void notifyItemUpdated()
	{
		SimpleBus.getBus().post(new EventOverviewUpdated(getExpense()));
	}
}
