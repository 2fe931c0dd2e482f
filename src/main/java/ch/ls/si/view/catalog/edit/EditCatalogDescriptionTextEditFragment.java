/*
 * Edits a catalog's description in a text area using the EditTextFragment base. The base reads the
 * starting text from getCurrentValueAsText and returns edits through setNewValue, which stores
 * them in the held catalog. notifyItemUpdated then posts EventDescriptionChanged on SimpleBus with
 * that catalog and the flow id. The catalog and flow id come from the arguments on first creation
 * and from saved state afterwards, and they are restored before super.onCreate.
 */
package ch.ls.si.view.catalog.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Catalog;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditCatalogDescriptionTextEditFragment extends EditTextFragment
{
	private static final String TAG = EditCatalogDescriptionTextEditFragment.class.getSimpleName();
    private static final String KEY_CATALOG = "KEY_CATALOG";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private Catalog mCatalog;
    private int mFlowId;

    public static EditCatalogDescriptionTextEditFragment newInstance(Catalog catalog, int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        // As with the cost-type screen, a null catalog or a flow id of 0 is refused before any
        // bundle is built.
        if (catalog == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_CATALOG, catalog);
        b.putInt(KEY_FLOW_ID, flowId);
        EditCatalogDescriptionTextEditFragment fragment = new EditCatalogDescriptionTextEditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    protected Catalog getCatalog() {
        return mCatalog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the catalog with any description already written by setNewValue, so recreation
        // keeps the edit.
        outState.putSerializable(KEY_CATALOG, mCatalog);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null saved state means first creation, so the values are read from the arguments set
        // in newInstance.
        if (savedInstanceState == null) {
            mCatalog = (Catalog) getArguments().getSerializable(KEY_CATALOG);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        } else {
            mCatalog = (Catalog) savedInstanceState.getSerializable(KEY_CATALOG);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflates the text-area layout; attachToRoot is false because the fragment's view is
        // attached to the container by the framework.
        return inflater.inflate(R.layout.f_text_area, container, false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.description);
    }

    @Override
    protected boolean setNewValue(final String newValue) {
        // Any text, including an empty one, is accepted, and the field is written directly on the
        // held catalog.
        getCatalog().description = newValue;
        return true;
    }

    @Override
    protected String getCurrentValueAsText() {
        return getCatalog().getDescription();
    }

    /**
     * The created EditText is left unchanged.
     */
    @Override
    protected void onEditTextCreated(EditText et) {
    }

    @Override
    protected void notifyItemUpdated() {
        // The event carries the same catalog instance this screen edited, so receivers see the new
        // description along with the flow id.
        SimpleBus.getBus().post(new EventDescriptionChanged(getCatalog(), getFlowId()));
    }

    /*
     * Events
     */
    public class EventDescriptionChanged extends EventBase
    {
        private final Catalog catalog;
        private final int flowId;

        /**
         * Unlike the cost-type event, the values are passed in by the caller rather than read from
         * the fragment.
         */
        public EventDescriptionChanged(Catalog catalog, int flowId) {
            super(EditCatalogDescriptionTextEditFragment.this);
            this.catalog = catalog;
            this.flowId = flowId;
        }

        public int getFlowId() {
            return flowId;
        }

        public Catalog getCatalog() {
            return catalog;
        }
    }

    /**
     * Holds 0 only if the arguments or saved state lacked the key, since newInstance refuses 0.
     */
    public int getFlowId() {
        return mFlowId;
    }
}
