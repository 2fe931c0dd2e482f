/*
 * Callbacks from the creditors list: a creditor was clicked, or a row near the end of the loaded
 * items was bound.
 */
package ch.ls.si.module.creditors.list;

import ch.ls.si.module.creditors.model.Creditor;

public interface CreditorsListCallback {
    void onClicked(final Creditor creditor);

    void onNearTheEdge(int position);
}
