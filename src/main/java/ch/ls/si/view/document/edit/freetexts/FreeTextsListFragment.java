/*
 * Lists a document's free texts and opens the editors for them: a row click opens
 * UpdateFreeTextFragment for that text, the add action opens CreateFreeTextFragment with a new
 * FreeText, and removal deletes from the document and posts EventDocumentChanged. The document and
 * a nonzero flow id come in as arguments and are restored from saved state. A receiver registered
 * in onCreate refreshes the adapter when an EventNestedDataChanged names this document, and a back
 * press posts EventFreeTextListChanged carrying the flow id and document.
 */
package ch.ls.si.view.document.edit.freetexts;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.EditListViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.RemovableListFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.controller.events.EventNestedDataChanged;
import ch.ls.si.model.FreeText;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import com.squareup.otto.Subscribe;

import java.util.List;

public final class FreeTextsListFragment extends RemovableListFragment {

    private final static String KEY_DOCUMENT = "KEY_DOCUMENT";
    private final static String KEY_FLOW_ID = "KEY_FLOW_ID";

    private FreeTextsListAdapter mAdapter;
    private SIDocument mSIDocument;
    private int mFlowId;

    @NonNull
    public static FreeTextsListFragment newInstance(@NonNull SIDocument doc, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (doc == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        // A flow id of 0 is refused; both checks throw checked exceptions the caller must handle.
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }

        Bundle args = new Bundle();
        args.putSerializable(KEY_DOCUMENT, doc);
        args.putInt(KEY_FLOW_ID, flowId);
        FreeTextsListFragment fragment = new FreeTextsListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putSerializable(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }

        // Registered on every creation, including after a restore.
        addEventReciever(new EventReciever());
    }

    @Override
    public String getActionBarTitle() {

        return getString(R.string.freetexts);
    }

    @Override
    public boolean onHomeActionClicked() {

        return false;
    }

    @NonNull
    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {

        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    protected SIDocument getDocument() {

        return mSIDocument;
    }

    @Override
    protected BaseAdapter getAdapter() {

        // Created on first use and kept, so every call returns the same adapter.
        if (mAdapter == null) {
            mAdapter = new FreeTextsListAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void removeItem(int i) {

        // The item is read through mListView, so i is a position in that list view.
        FreeText ft = (FreeText) mListView.getItemAtPosition(i);
        SIDocument doc = getDocument();
        doc.removeFreeText(ft);
        // Edit mode is switched on, the rows are refreshed, and then EventDocumentChanged reports
        // the document itself as changed.
        isInEditMode(true);
        getAdapter().notifyDataSetChanged();
        SimpleBus.getBus().post(new EventDocumentChanged(this, getDocument()));
    }

    @Override
    protected void onRowClicked(Object objCell) {

        FreeText ft = (FreeText) objCell;
        SIDocument doc = getDocument();
        addFragment(UpdateFreeTextFragment.newInstance(doc, ft));
    }

    @Override
    protected int getNoItemsText() {
        return R.string.no_freetexts;
    }

    @Override
    protected void onAddActionClicked() {

        FreeText ft = new FreeText();
        SIDocument doc = getDocument();
        addFragment(CreateFreeTextFragment.newInstance(doc, ft));
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * The field initializers copy the fragment's flow id and document when the event is built, so
     * a posted event keeps those values.
     */
    public class EventFreeTextListChanged extends EventBase {

        private final int flowId = FreeTextsListFragment.this.getFlowId();
        private final SIDocument document = FreeTextsListFragment.this.getDocument();

        public EventFreeTextListChanged() {
            super(FreeTextsListFragment.this);
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    @Override
    public boolean onBackPressed() {

        // Posted before super handles the back press, while the fragment still holds its document
        // and flow id.
        SimpleBus.getBus().post(new EventFreeTextListChanged());

        return super.onBackPressed();
    }

    //region Inner class FreeTextsListAdapter
//----------------------------------------------------------------------------------------------
    private class FreeTextsListAdapter extends RemovableListAdapter {

        /**
         * Filled only by reloadData with the list the document returns; getCount and getItem read
         * it directly.
         */
        List<FreeText> _items;

        @Override
        public int getCount() {

            return _items.size();
        }

        @Override
        public FreeText getItem(int i) {

            return _items.get(i);
        }

        @Override
        protected void reloadData() {

            SIDocument doc = getDocument();
            _items = doc.getFreetexts();
            refrestBackground();
        }

        @Override
        protected void displayRow(int i, EditListViewHolder vh) {

            super.displayRow(i, vh);

            FreeText cell = getItem(i);
            // The row title is the free text's text as formatted with the activity.
            vh.txtLeftTitle.setText(cell.getText(getActivity()));
        }
    }
//endregion

    //region Inner class EventReciever
//----------------------------------------------------------------------------------------------
    private class EventReciever {

        @Subscribe
        public void onDucumentFreeTextChanged(EventNestedDataChanged event) {
            // Nothing runs once the fragment has no activity; otherwise only events whose parent
            // equals this document by equals trigger a refresh.
            if (getActivity() != null) {
                SIDocument doc = getDocument();
                if (event.parent.equals(doc)) {
                    getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
//endregion

}
