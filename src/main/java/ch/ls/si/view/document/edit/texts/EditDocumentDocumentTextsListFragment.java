/*
 * Lists the texts of a document within a flow and opens an inline editor for a tapped text. The
 * document and the non-zero flow id come from the newInstance arguments or, after recreation, from
 * saved state. The adapter builds its rows from the document's texts through
 * DocumentText.getTextsCreateDefaults and rebuilds them whenever notifyDataSetChanged is called.
 * When a nested-data change event names the displayed document as its parent, the list reloads and
 * then posts EventDocumentTextxListChanged so a parent fragment can react.
 */
package ch.ls.si.view.document.edit.texts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.FilterableListFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventNestedDataChanged;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.texts.content.EditDocumentDocumentTextInlineEditFragment;

import com.squareup.otto.Subscribe;

import java.util.List;

public final class EditDocumentDocumentTextsListFragment extends FilterableListFragment {
    /*
    Keys des Bundles
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private int mFlowId;


    /*
    Fields
     */
    private SIDocument mSIDocument;


    /**
     * whenever we set up a change of data we want to notify our parent fragment
     * that something has changed.
     */
    public class EventDocumentTextxListChanged extends EventBase {
        /**
         * Field initializers run when the event is constructed, so the event captures the flow id
         * and document current at posting time, not when a subscriber reads them.
         */
        private final int flowId = EditDocumentDocumentTextsListFragment.this.getFlowID();
        private final SIDocument document = EditDocumentDocumentTextsListFragment.this.getDocument();

        public EventDocumentTextxListChanged() {
            // The outer fragment is the sender, not the event itself.
            super(EditDocumentDocumentTextsListFragment.this);
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    public static EditDocumentDocumentTextsListFragment newInstance(SIDocument document, int flowid) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        // Bundle.getInt returns 0 for a missing key, so a zero flow id could not be told apart
        // from an unset one.
        if (flowid == 0) {
            throw new FlowIdNotSetException("flow id must not be zero here");
        }

        Bundle args = new Bundle();
        args.putSerializable(KEY_DOCUMENT, document);
        args.putInt(KEY_FLOW_ID, flowid);

        EditDocumentDocumentTextsListFragment fragment = new EditDocumentDocumentTextsListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public int getFlowID() {
        return mFlowId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments after recreation; both paths fill the
        // same two fields.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }

        // The receiver uses mSIDocument, so it is registered after the fields are set.
        addEventReciever(new EventReciever());
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }


    /**
     * Left empty so this list adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.texts);
    }

    /**
     * no up navigation here
     */
    @Override
    public boolean onHomeActionClicked() {
        return false;
    }


    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    protected SIDocument getDocument() {
        return mSIDocument;
    }


    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            // The adapter's constructor reads getDocument(), so this must not be called before
            // onCreate has set mSIDocument.
            mAdapter = new AddressOverviewAdapter();
        }

        return mAdapter;
    }

    @Override
    protected void onRowClicked(Object position) {
        try {
            // The clicked object is the adapter item, a DocumentText. The editor gets the
            // document, that text and this flow's id, so its events can be matched to this flow.
            DocumentText dt = (DocumentText) position;
            addFragment(EditDocumentDocumentTextInlineEditFragment.newInstance(getDocument(), dt, getFlowID()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            // Failures are only reported to analytics, and no editor is opened.
            Analytics.reportException(e);
        }
    }


    private AddressOverviewAdapter mAdapter;

    private class AddressOverviewAdapter extends BaseAdapter {
        List<DocumentText> _items;

        private AddressOverviewAdapter() {
            SIDocument doc = getDocument();
            _items = DocumentText.getTextsCreateDefaults(doc.getTexts());
        }

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // The items are reloaded before super notifies observers, so getCount and getItem
            // already return the new list when the views redraw. Without this, the list would keep
            // the rows built in the constructor.
            reloadData();
            super.notifyDataSetChanged();
        }

        private void reloadData() {
            SIDocument doc = getDocument();
            _items = DocumentText.getTextsCreateDefaults(doc.getTexts());
        }

        @Override
        public DocumentText getItem(int position) {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            SimpleRowHolder viewHolder;
            // A fresh row is inflated only when none is recycled; a recycled row gets its holder
            // back from the tag.
            if (row == null) {
                row = LayoutInflater.from(getActivity()).inflate(R.layout.row_list_simple_indicated, parent, false);
                viewHolder = new SimpleRowHolder(row);
                row.setTag(viewHolder);
            } else
                viewHolder = (SimpleRowHolder) row.getTag();

            DocumentText cell = getItem(position);
            // Only the title resource of the text's status is shown, not the text content.
            viewHolder.txtLeftTitle.setText(getString(cell.status.getTitle()));
            return row;
        }


        public class SimpleRowHolder {
            public final TextView txtLeftTitle;
            public final View spacer;

            public SimpleRowHolder(View row) {
                txtLeftTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
                spacer = row.findViewById(R.id.spacer);

                row.setTag(this);
            }
        }
    }

    /*
    Events
     */

    private class EventReciever {
        @Subscribe
        public void onDucumentTextChanged(EventNestedDataChanged event) {
            // With no activity the fragment is detached, so no reload or event follows.
            if (getActivity() != null) {
                SIDocument document = getDocument();
                /*
                verify that the sender is a member of the data we are currently displaying
                 */
                if (event.parent.equals(document)) {
                    // The list reloads first, then the parent is told. The event captures the
                    // current document and flow id when it is constructed.
                    getAdapter().notifyDataSetChanged();

                    SimpleBus.getBus().post(new EventDocumentTextxListChanged());
                }
            }
        }
    }
}
