/*
 * Shows every Language value as a checkbox row and lets the user pick the language of a document
 * being edited. The document and a flow id come in through newInstance's arguments. After the
 * fragment is recreated, onCreate reads them back from saved state instead, and
 * onSaveInstanceState writes them out again. Row setup checks the row whose constant is the
 * document's current language. Picking a different row stores it on the document, redraws the list
 * and posts EventClientLanguageOptionSelected on SimpleBus, carrying the flow id and the document.
 */
package ch.ls.si.view.document.edit.client.content;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.model.Language;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentSelectClientLanguageOptionFragment
        extends EnumOptionsFragment {

    private static final String TAG = EditDocumentSelectClientLanguageOptionFragment.class.getSimpleName();
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * The document this fragment edits in place; setupAdapterRow reads its language and
     * onRowSelected overwrites it.
     */
    private SIDocument mSIDocument;
    /**
     * Flow id handed to every posted event; newInstance rejects 0, which is also what
     * Bundle.getInt returns for a missing key.
     */
    private int mFLowId;

    protected SIDocument getInvoice() {
        return mSIDocument;
    }

    public EditDocumentSelectClientLanguageOptionFragment() {
    }

    /**
     * Fragments must be built here, since onCreate reads its state from getArguments() and would
     * fail on a fragment with no arguments. A null document or a flow id of 0 throws before any
     * Bundle is made.
     */
    public static EditDocumentSelectClientLanguageOptionFragment newInstance(
            SIDocument document,
            int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set here");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putInt(KEY_FLOW_ID, flowId);
        EditDocumentSelectClientLanguageOptionFragment fragment =
                new EditDocumentSelectClientLanguageOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Saving the live fields means a recreated fragment keeps a language already chosen, rather
     * than the one first passed in the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFLowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, because the arguments still hold the document as it
        // was at creation.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFLowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFLowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.language);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        Language option = (Language) item;

        final String txt = option.getTitle(getActivity());

        viewHolder.label.setText(txt);

        // Enum constants are singletons, so == is enough to find the row to check.
        if (option == getInvoice().getLanguage()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Language language = (Language) listView.getItemAtPosition(position);

        final SIDocument document = getInvoice();
        // Tapping the row that is already checked changes nothing: no redraw and no event.
        if (document.language != language) {
            document.language = language;
            // Redraws all rows so the checkmark moves from the old language to the new one.
            mAdapter.notifyDataSetChanged();

            SimpleBus.getBus().post(new EventClientLanguageOptionSelected());
        }
    }

    @Override
    protected Language[] getEnumValues() {
        return Language.values();
    }



    public int getFlowId() {
        return mFLowId;
    }
    public SIDocument getDocument() {
        return mSIDocument;
    }


    /**
     * Inner class, so its constructor can read the enclosing fragment's flow id and document when
     * the event is created; the fragment itself is passed to EventBase.
     */
    public class EventClientLanguageOptionSelected extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventClientLanguageOptionSelected() {
            super(EditDocumentSelectClientLanguageOptionFragment.this);
            flowId = EditDocumentSelectClientLanguageOptionFragment.this.getFlowId();
            document = EditDocumentSelectClientLanguageOptionFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }
}
