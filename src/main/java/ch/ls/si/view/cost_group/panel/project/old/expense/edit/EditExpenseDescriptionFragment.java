/*
 * Edits an expense's description in a multi-line text layout and reports the change together with
 * a flow id. newInstance requires both a non-null expense and a non-zero flow id and stores them
 * under KEY_EXPENSE and KEY_FLOW_ID. onCreate and onSaveInstanceState keep both values across
 * recreation. Text goes straight into setDescription. notifyItemUpdated posts the inner
 * EventExpenseDescriptionUpdated instead of the EventOverviewUpdated used by the other expense
 * editors.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.helpers.Expense;

public final class EditExpenseDescriptionFragment
		extends EditTextFragment
{
	
	private static final String TAG = EditExpenseDescriptionFragment.class.getSimpleName();
	
	
	
	private static final String KEY_EXPENSE = "KEY_EXPENSE";
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
	
	
	
	public EditExpenseDescriptionFragment()
	{
	}
	
	
	
	private Expense mExpense;
	private int mFlowId;
	
	
	
	protected Expense getExpense()
	{
		return mExpense;
	}
	
	/**
	 * Both checked exceptions surface bad arguments to the caller: a null expense raises
	 * WrongFragmentArgumentsException, and a flow id of 0 raises FlowIdNotSetException, since 0 is
	 * also what getInt returns for a missing key.
	 */
	public static EditExpenseDescriptionFragment newInstance(final Expense expense, final int flowId)
			throws WrongFragmentArgumentsException, FlowIdNotSetException
	{
		if (expense == null)
			throw new WrongFragmentArgumentsException("must pass bundle");
		
		if (flowId == 0)
			throw new FlowIdNotSetException("flow id not set");
		
		
		final Bundle args = new Bundle();
		
		args.putSerializable(KEY_EXPENSE, expense);
		args.putInt(KEY_FLOW_ID, flowId);
		
		
		final EditExpenseDescriptionFragment fragment = new EditExpenseDescriptionFragment();
		fragment.setArguments(args);
		
		
		return fragment;
	}
	
	/**
	 * Inflates f_text_area in place of the base layout, without attaching it to the container.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final @Nullable ViewGroup container,
			final @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.f_text_area, container, false);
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
		final String result = getString(R.string.description);
		return result;
	}
	
	
	
	/**
	 * Any text, including an empty string, is accepted, so this always reports success.
	 */
	@Override
	protected boolean setNewValue(final String text)
	{
		final Expense expense = getExpense();
		expense.setDescription(text);
		
		return true;
	}
	
	
	@Override
	protected String getCurrentValueAsText()
	{
		final Expense expense = getExpense();
		return expense.getDescription();
	}
	
	
	@Override
	protected void onEditTextCreated(EditText et)
	{
	}
	
	
	/**
	 * The event is built at post time, so it reflects the fragment's current expense and flow id.
	 */
	@Override
	protected void notifyItemUpdated()
	{
		SimpleBus.getBus().post(new EventExpenseDescriptionUpdated());
	}
	
	
	
	/**
	 * As a non-static inner class it keeps a reference to the enclosing fragment. Its field
	 * initializers run after the super call and copy mFlowId and the mExpense reference at
	 * construction.
	 */
	public class EventExpenseDescriptionUpdated extends EventBase
	{
		public EventExpenseDescriptionUpdated()
		{
			super(EditExpenseDescriptionFragment.this);
		}
		
		private final int flowId = mFlowId;
		public int getFlowId()
		{
			return flowId;
		}
		
		private final Expense expense = mExpense;
		public Expense getExpense()
		{
			return expense;
		}
		
		
		
		
	}
}
