/*
 * Tab host for cost units, with one tab per CostUnit.Status value shown by
 * CostUnitsTabPageFragment under the cost-units title. It has no event receiver, as
 * getEventReciever returns null.
 */
package ch.ls.si.view.no_swipe;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.si.model.CostUnit;

public final class CostUnitsTabHostFragment extends TabHostFragment {
    private static final String TAG = CostUnitsTabHostFragment.class.getSimpleName();

    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return CostUnitsTabPageFragment.class;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.costunits);
    }

    @Override
    protected TabEnabled[] getTabItems() {
        return CostUnit.Status.values();
    }

    @Override
    protected Object getEventReciever() {
        return null;
    }
}
