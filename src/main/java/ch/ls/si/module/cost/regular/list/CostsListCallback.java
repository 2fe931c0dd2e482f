/*
 * Receives row clicks and near-end notices from the cost list.
 */
package ch.ls.si.module.cost.regular.list;

import ch.ls.si.module.cost.regular.model.Cost;

public interface CostsListCallback {
    void onClicked(Cost Cost);

    void onNearTheEdge(final int position);
}
