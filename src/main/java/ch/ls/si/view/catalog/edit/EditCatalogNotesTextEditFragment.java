/*
 * Sub-editor for a catalog's notes. newInstance checks and packs the catalog and flow id, and
 * onCreate restores them from saved state or arguments. The base text-editing fragment reads the
 * current notes through getCurrentValueAsText and writes edits through setNewValue. After an
 * update, notifyItemUpdated posts EventNotesChanged with this fragment's catalog and flow id, so
 * the matching editor screen can re-render with the edited catalog.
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

public final class EditCatalogNotesTextEditFragment extends EditTextFragment {

    protected Catalog getCatalog() {
        return mCatalog;
    }

    private static final String TAG = EditCatalogNotesTextEditFragment.class.getSimpleName();
    
    private static final String KEY_PROCESS_ID
            = "KEY_PROCESS_ID";
    private static final String KEY_CATALOG
            = "KEY_CATALOG";
    private Catalog mCatalog;
    private int mProcessId;

    /**
     * Rejects a null catalog and a flow id of 0, because 0 is what Bundle.getInt returns when the
     * key is missing.
     */
    public static EditCatalogNotesTextEditFragment newInstance(Catalog catalog, int processId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (catalog == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (processId == 0) {
            throw new FlowIdNotSetException("flow id must be set for editing notes");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_CATALOG, catalog);
        b.putInt(KEY_PROCESS_ID, processId);

        EditCatalogNotesTextEditFragment fragment 
                = new EditCatalogNotesTextEditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(KEY_CATALOG, mCatalog);
        outState.putSerializable(KEY_PROCESS_ID, mProcessId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, so text edits already written into the catalog survive
        // recreation.
        if (savedInstanceState != null) {
            mCatalog = (Catalog) savedInstanceState.getSerializable(KEY_CATALOG);
            mProcessId = savedInstanceState.getInt(KEY_PROCESS_ID);
        } else {
            mCatalog = (Catalog)getArguments().getSerializable(KEY_CATALOG);
            mProcessId = getArguments().getInt(KEY_PROCESS_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_text_area, container, false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.notes);
    }

    /**
     * Writes the text straight into the catalog's notes field and always returns true, so any
     * text, including an empty one, is accepted.
     */
    @Override
    protected boolean setNewValue(String text) {
        getCatalog().notes = text;
        return true;
    }

    @Override
    protected String getCurrentValueAsText() {
        return getCatalog().getNotes();
    }

    /**
     * No extra setup is applied to the edit text.
     */
    @Override
    protected void onEditTextCreated(EditText et) {

    }

    @Override
    protected void notifyItemUpdated() {
        // The posted event carries this fragment's flow id, which the parent editor compares with
        // its own before applying the catalog.
        SimpleBus.getBus().post(new EventNotesChanged());
    }

    public int getFlowId() {
        return mProcessId;
    }

    /**
     * Takes the catalog reference and flow id when it is built, at the moment notifyItemUpdated
     * posts it.
     */
    public class EventNotesChanged extends EventBase {

        private Catalog catalog;
        private final int flowId;

        public EventNotesChanged() {
            super(EditCatalogNotesTextEditFragment.this);
            this.catalog = EditCatalogNotesTextEditFragment.this.getCatalog();
            this.flowId = EditCatalogNotesTextEditFragment.this.getFlowId();
        }

        public int getFlowId() {
            return flowId;
        }

        public Catalog getCatalog() {
            return catalog;
        }
    }
}
