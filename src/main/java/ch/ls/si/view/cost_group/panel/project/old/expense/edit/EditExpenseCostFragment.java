/*
 * Edits an expense's cost as a decimal value through the EditTextFragment hooks. The Expense
 * travels in the arguments under its class's simple name and is kept across recreation through the
 * same key. Text is turned into a float by StringHandler before setCost, and is formatted back
 * with StringHandler for display. Each update posts an EventOverviewUpdated carrying the expense
 * on SimpleBus.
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

public final class EditExpenseCostFragment
		extends EditTextFragment
{
	
	private static final String TAG = EditExpenseCostFragment.class.getSimpleName();
	
	
	
	private Expense mExpense;
	
	protected Expense getExpense()
	{
		return mExpense;
	}
	
	
	
	
	public static EditExpenseCostFragment newInstance(final Expense expense)
	{
		if (expense == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		
		final Bundle args = new Bundle();
		args.putSerializable(Expense.class.getSimpleName(), expense);
		
		final EditExpenseCostFragment fragment = new EditExpenseCostFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	
	
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable(Expense.class.getSimpleName(), mExpense);
		
		super.onSaveInstanceState(outState);
	}
	
	
	
	/**
	 * A saved state, when present, is preferred to the arguments, so the expense as it was at save
	 * time is restored.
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
		return getString(R.string.cost);
	}
	
	
	/**
	 * The stored float comes from StringHandler.floatFromStringOrZero; only a
	 * NumberFormatException thrown from this block is logged and turned into a false result.
	 */
	@Override
	protected boolean setNewValue(final String text)
	{
		boolean result;
		
		try {
			final Expense expense = getExpense();
			final float price = StringHandler.floatFromStringOrZero(text);
			
			expense.setCost(price);
			
			result = true;
		} catch (final NumberFormatException e) {
			Log.e(TAG, "NumberFormatException", e);
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * The float is formatted with the edit-text variant of StringHandler's pretty format, so what
	 * the field shows goes back through the float parse in setNewValue.
	 */
	@Override
	protected String getCurrentValueAsText()
	{
		final Expense expense = getExpense();
		final float cost = expense.getCost();
		final String text = StringHandler.getInPrettyFormatEditText(cost);
		
		return text;
	}
	
	
	/**
	 * The decimal flag lets the field accept a fraction such as 12.50, unlike the amount editor's
	 * integer-only input.
	 */
	@Override
	protected void onEditTextCreated(EditText et)
	{
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
	}
	

	
	@Override
	protected void notifyItemUpdated()
	{
		final Expense expense = getExpense();
		final EventOverviewUpdated event = new EventOverviewUpdated(expense);
		
		SimpleBus.getBus().post(event);
	}
	
	
	
	
}
