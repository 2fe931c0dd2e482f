/*
 * Lists every CostType as a checkbox row for one catalog, checking the row equal to the catalog's
 * current cost type. Picking a different row writes it into the held catalog, redraws the list and
 * posts EventCostTypeChanged on SimpleBus with that catalog and the flow id. Both values come from
 * the arguments on first creation and from saved state after recreation. They are restored in
 * onCreate before super.onCreate runs, so they are set before the base class starts.
 */
package ch.ls.si.view.catalog.edit;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.enums.CostType;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditCatalogCostTypeOptionFragment extends EnumOptionsFragment
{
	private static final String TAG = EditCatalogCostTypeOptionFragment.class.getSimpleName();
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private Catalog mCatalog;
	private int mFlowId;

    protected Catalog getCatalog()
    {
        return mCatalog;
    }

    public static EditCatalogCostTypeOptionFragment newInstance(
            Catalog catalog,
            int flowId)
        throws WrongFragmentArgumentsException, FlowIdNotSetException
    {
        // A null catalog is rejected, and a flow id of 0 counts as unset.
        if (catalog == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("when adding cost type you must set flow id");
        }
        Bundle b = new Bundle();
        b.putSerializable(Catalog.class.getSimpleName(), catalog);
        // The int is boxed to an Integer; getInt in onCreate still reads it because the stored
        // object is an Integer.
        b.putSerializable(KEY_FLOW_ID, flowId);
        EditCatalogCostTypeOptionFragment fragment = new EditCatalogCostTypeOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the held catalog, including cost types picked on this screen, so recreation
        // restores the edited state rather than the original arguments.
        outState.putSerializable(Catalog.class.getSimpleName(), mCatalog);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mCatalog = (Catalog) getArguments().getSerializable(Catalog.class.getSimpleName());
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        } else {
            mCatalog = (Catalog) savedInstanceState.getSerializable(Catalog.class.getSimpleName());
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.cost_type);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        CostType option = (CostType) item;
        String txt = option.getTitle(getActivity());
        viewHolder.label.setText(txt);
        // Enum constants are compared by identity; a cost type matching no constant leaves every
        // row unchecked.
        if (option == getCatalog().getCostType()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
	protected void onRowSelected(int position)
	{
		Log.v(TAG, "onRowSelected");
        // The position indexes the list view's items, which come from getEnumValues.
        CostType costTye = (CostType) listView.getItemAtPosition(position);
        Catalog catalog = getCatalog();
        // Re-picking the current option changes nothing and posts no event.
        if (catalog.getCostType() != costTye) {
            // The choice goes into the same catalog object that is saved and carried by the event.
            catalog.cost_vat_included = costTye;
            mAdapter.notifyDataSetChanged();
            // The event copies the catalog reference and flow id when it is built, which is after
            // the change above.
            SimpleBus.getBus().post(new EventCostTypeChanged());
        }
	}

    @Override
    protected CostType[] getEnumValues() {
        return CostType.values();
    }

    /*
     * Events
     */
    public class EventCostTypeChanged extends EventBase
    {
        public EventCostTypeChanged() {
            super(EditCatalogCostTypeOptionFragment.this);
        }

        /**
         * Field initializers run after the super call in the constructor, so each event captures
         * the fragment's catalog and flow id at the moment it is created.
         */
        private final Catalog catalog = EditCatalogCostTypeOptionFragment.this.getCatalog();
        public Catalog getCatalog() { return catalog; }

        private final int flowId = EditCatalogCostTypeOptionFragment.this.getFlowId();
        public int getFlowId() { return flowId; }
    }

    public int getFlowId() {
        return mFlowId;
    }
}
