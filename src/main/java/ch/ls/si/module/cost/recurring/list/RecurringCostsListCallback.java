/*
 * Lets list rows report clicks and end-of-list binds to the owning screen.
 */
package ch.ls.si.module.cost.recurring.list;

import ch.ls.si.module.cost.recurring.model.RecurringCost;

public interface RecurringCostsListCallback {

	void onClicked(RecurringCost cost);

	void onNearTheEdge(int position);
}
