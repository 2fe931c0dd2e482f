/*
 * Lets the user pick an expense's position type from a checkbox list of Merchandise.Type values.
 * newInstance requires a non-null expense and a non-zero flow id and stores both under KEY_EXPENSE
 * and KEY_FLOW_ID. onCreate and onSaveInstanceState carry them across recreation. setupAdapterRow
 * draws each option as checked when it equals the expense's current type. onRowSelected changes
 * the type, refreshes the list so the checkmarks move, and posts EventExpensePositionUpdated on
 * SimpleBus.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Merchandise;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.helpers.Expense;

public final class EditExpensePositionTypeFragment
		extends EnumOptionsFragment
{
	
	private static final String TAG = EditExpensePositionTypeFragment.class.getSimpleName();
	
	
	
	private static final String KEY_EXPENSE = "KEY_EXPENSE";
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
	
	
	
	
	private Expense mExpense;
	private int mFlowId;
	
	protected Expense getExpense()
	{
		return mExpense;
	}
	
	
	/**
	 * A null expense raises WrongFragmentArgumentsException and a flow id of 0 raises
	 * FlowIdNotSetException. This matters because 0 is also the getInt default for a missing key.
	 */
	public static EditExpensePositionTypeFragment newInstance(final Expense expense, final int flowId)
			throws WrongFragmentArgumentsException, FlowIdNotSetException
	{
		if (expense == null)
			throw new WrongFragmentArgumentsException("must pass bundle");
		
		if (flowId == 0)
			throw new FlowIdNotSetException("flow id must be set");
		
		
		final Bundle args = new Bundle();
		
		args.putInt(KEY_FLOW_ID, flowId);
		args.putSerializable(KEY_EXPENSE, expense);
		
		
		final EditExpensePositionTypeFragment fragment = new EditExpensePositionTypeFragment();
		fragment.setArguments(args);
		
		
		return fragment;
	}
	
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable(KEY_EXPENSE, mExpense);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		
		super.onSaveInstanceState(outState);
	}
	
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			mExpense = (Expense) savedInstanceState.getSerializable(KEY_EXPENSE);
			mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		} else {
			mExpense = (Expense) getArguments().getSerializable(KEY_EXPENSE);
			mFlowId = getArguments().getInt(KEY_FLOW_ID);
		}
	}

	
	
	
	
	@Override
	public String getActionBarTitle()
	{
		return getString(R.string.position_type);
	}
	
	
	/**
	 * The item comes from getEnumValues, so the cast to Merchandise.Type holds. Exactly one row is
	 * checked when the expense's type is among those values, and none otherwise.
	 */
	@Override
	protected void setupAdapterRow(final Object item, final OptionsViewHolder viewHolder)
	{
		final Merchandise.Type positionType = (Merchandise.Type) item;
		
		
		final String text = positionType.getTitle(getActivity());
		viewHolder.label.setText(text);
		
		
		if (positionType == getExpense().getPositionType()) {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
		} else {
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
	}
	
	
	/**
	 * The tapped row's enum value is read back from the inherited listView by position and
	 * compared with the expense's current type.
	 */
	@Override
	protected void onRowSelected(final int position)
	{
		Log.v(TAG, "onRowSelected");
		
		final Expense expense = getExpense();
		final Merchandise.Type pt = expense.getPositionType();
		final Merchandise.Type type = (Merchandise.Type) listView.getItemAtPosition(position);
		
		// Tapping the row that is already selected does nothing: there is no refresh and no event.
		if (pt != type) {
			expense.setPositionType(type);
			
			// Redrawing the rows reruns setupAdapterRow, which moves the checked icon to the new
			// type.
			mAdapter.notifyDataSetChanged();
			
			
			
			final EventExpensePositionUpdated event = new EventExpensePositionUpdated();
			SimpleBus.getBus().post(event);
		}
	}
	
	
	
	@Override
	protected Enum<?>[] getEnumValues()
	{
		return Merchandise.Type.realValues();
	}
	
	

	/**
	 * As a non-static inner class it captures the fragment's mExpense reference and mFlowId when
	 * constructed, so subscribers can read both from the event.
	 */
	public class EventExpensePositionUpdated extends EventBase
	{
		public EventExpensePositionUpdated()
		{
			super(EditExpensePositionTypeFragment.this);
		}
		
		
		private final Expense expense = mExpense;
		public Expense getExpense()
		{
			return expense;
		}
		
		private final int flowId = mFlowId;
		public int getFlowId()
		{
			return flowId;
		}
	}
	
}
