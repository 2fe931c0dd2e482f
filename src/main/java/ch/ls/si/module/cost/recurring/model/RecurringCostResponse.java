/*
 * Carries the reply to a single-cost request: an error flag plus the RecurringCost item, and it is
 * the result type of RecurringCostService.getCost.
 */
package ch.ls.si.module.cost.recurring.model;

public class RecurringCostResponse {

	private boolean error;
	private RecurringCost item;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public RecurringCost getItem() {
		return item;
	}

	public void setItem(RecurringCost item) {
		this.item = item;
	}

	@Override
	public String toString() {
		return "CostResponse{" +
				"error=" + error +
				", item=" + item +
				'}';
	}
}
