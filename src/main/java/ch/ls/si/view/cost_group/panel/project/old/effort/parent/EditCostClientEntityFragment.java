/*
 * Lets the user pick a client for a cost within a flow, on top of the shared cost-entity editing
 * fragment. newInstance checks its arguments before passing them to the inherited setupArgs.
 * getService supplies one ExpenseService delegated to this fragment. Each change notification
 * posts an event on the SimpleBus carrying the flow id and the cost.
 */
package ch.ls.si.view.cost_group.panel.project.old.effort.parent;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.CostService;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.edit.EditCostEntityFragment;

public class EditCostClientEntityFragment extends EditCostEntityFragment
{
	
	private ExpenseService mEffortsService;
	
	public static EditCostClientEntityFragment newInstance(Unit cost, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
		if (cost == null) {
			throw new WrongFragmentArgumentsException("must pass bundle");
		}
		// Zero counts as an unset flow id; negative values pass this check.
		if (flowId == 0) {
			throw new FlowIdNotSetException("flow id must be set");
		}
		EditCostClientEntityFragment fragment = new EditCostClientEntityFragment();
		setupArgs(cost, fragment, flowId);
		return fragment;
	}

	@Override
	public CostService getService() {
		// Created on the first call and reused by every later call.
		if (mEffortsService == null) {
			mEffortsService = ExpenseService.createForDelegate(this);
		}
		return mEffortsService;
	}

	@Override
	protected void notifyCostEntityChanged() {
		SimpleBus.getBus().post(new EventCostClientEntityChanged());
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.select_client);
	}

	public class EventCostClientEntityChanged extends EventBase
	{
		
		private final int flowId;
		private final Unit cost;
		
		/**
		 * mFlowId and the cost are read once, here, so a listener sees the values current when
		 * notifyCostEntityChanged built the event.
		 */
		public EventCostClientEntityChanged() {
			super(EditCostClientEntityFragment.this);
			this.flowId = mFlowId;
			this.cost = EditCostClientEntityFragment.this.getCost();
		}
		
		public int getFlowId() {
			return flowId;
		}

		public Unit getCost() {
			return cost;
		}
	}
}
