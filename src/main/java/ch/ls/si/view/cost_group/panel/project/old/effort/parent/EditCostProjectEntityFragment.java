/*
 * Lets the user pick a project for a cost within a flow, reusing the shared cost-entity editing
 * fragment. It mirrors the client picker: an ExpenseService created on first use and delegated to
 * this fragment, and an event on the SimpleBus with the flow id and cost each time the base class
 * reports a change.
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

public class EditCostProjectEntityFragment extends EditCostEntityFragment
{
	
	private ExpenseService mEffortsService;
	
	/**
	 * Arguments go straight to setupArgs with no local null or zero checks.
	 */
	public static EditCostProjectEntityFragment newInstance(Unit cost, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
		EditCostProjectEntityFragment fragment = new EditCostProjectEntityFragment();
		setupArgs(cost, fragment, flowId);
		return fragment;
	}

	@Override
	public CostService getService() {
		if (mEffortsService == null) {
			mEffortsService = ExpenseService.createForDelegate(this);
		}
		return mEffortsService;
	}

	@Override
	protected void notifyCostEntityChanged() {
		SimpleBus.getBus().post(new EventCostProjectEntityChanged());
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.select_project);
	}

	public class EventCostProjectEntityChanged extends EventBase {
		
		private final int flowId;
		private final Unit cost;
		
		/**
		 * The flow id and cost are read when the event is built, which is when
		 * notifyCostEntityChanged posts it.
		 */
		public EventCostProjectEntityChanged() {
			super(EditCostProjectEntityFragment.this);
			this.flowId = mFlowId;
			this.cost = EditCostProjectEntityFragment.this.getCost();
		}
		
		public int getFlowId() {
			return flowId;
		}
		
		public Unit getCost() {
			return cost;
		}
	}
	
}
