/*
 * Lets the user pick a cost unit for a cost within a flow, on top of the shared cost-entity
 * editing fragment. Its service is a CostUnitAssignService created on first demand, with this
 * fragment passed as its AssignServiceable. Each change notification posts an event on the
 * SimpleBus holding the flow id and the cost read when the event is posted.
 */
package ch.ls.si.view.cost_group.panel.project.old.effort.parent;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.CostService;
import ch.ls.si.model.service.CostUnitAssignService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.edit.EditCostEntityFragment;
import ch.ls.si.view.helpers.CostGroup;

import java.util.List;

public class EditCostCostUnitEntityFragment extends EditCostEntityFragment implements AssignService.AssignServiceable
{
	
	private CostUnitAssignService mEffortsService;
	
	/**
	 * Unlike the client picker, no null or zero checks run here, so the declared checked
	 * exceptions can come only from setupArgs.
	 */
	public static EditCostCostUnitEntityFragment newInstance(Unit cost, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
		EditCostCostUnitEntityFragment fragment = new EditCostCostUnitEntityFragment();
		setupArgs(cost, fragment, flowId);
		return fragment;
	}

	@Override
	public CostService getService() {
		if (mEffortsService == null) {
			mEffortsService = CostUnitAssignService.create(this);
		}
		return mEffortsService;
	}

	@Override
	protected void notifyCostEntityChanged() {
		SimpleBus.getBus().post(new EventCostCostUnitEntityChanged());
	}

	/**
	 * Both AssignServiceable callbacks have empty bodies, so results delivered through them change
	 * nothing in this fragment.
	 */
	@Override
	public void onCostUnitUpdated(CostUnit project) {
	}

	@Override
	public void onAssignsFetched(CostGroup cg, List<Assign> items) {
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.select_cost_unit);
	}

	public class EventCostCostUnitEntityChanged extends EventBase
	{
		private final int flowId;
		private final Unit cost;
		
		/**
		 * mFlowId and the cost are read once, when the event is built, so later changes to the
		 * fragment do not alter an event already posted.
		 */
		public EventCostCostUnitEntityChanged() {
			super(EditCostCostUnitEntityFragment.this);
			this.flowId = mFlowId;
			this.cost = EditCostCostUnitEntityFragment.this.getCost();
		}
		
		public int getFlowId() {
			return flowId;
		}
		
		public Unit getCost() {
			return cost;
		}
	}
}
