/*
 * Lets list rows report a tapped draft and the adapter request the next page.
 */
package ch.ls.si.module.costdraft.list;

import ch.ls.si.module.costdraft.model.CostDraft;

public interface DraftListCallback {
    public void onClicked(CostDraft costDraft);

    public void onNearTheEdge(int position);
}
