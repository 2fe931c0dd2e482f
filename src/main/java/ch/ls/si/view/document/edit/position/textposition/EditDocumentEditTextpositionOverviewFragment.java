/*
 * Base fragment for editing one text position of a document inside a flow that is identified by a
 * non-zero flow id. setupArgs validates the document, a clone of the position and the flow id, and
 * stores them in the arguments. onCreate reads them back, from saved state or from the arguments,
 * into fields that the rows, the row clicks and the subclasses share. The overview shows a header
 * row and a description row. Clicking the description opens a description editor with the same
 * flow id, and that editor's change event replaces the held position and refreshes the adapter.
 * Saving calls the subclass's savePosition and then pops the back stack.
 */
package ch.ls.si.view.document.edit.position.textposition;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.OverviewFragment;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.controller.events.EventPositionChanged;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.position.empty_position.content.EditDocumentPositionDescriptionTextEditFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Overview of a text position; the position is edited on a copy and handed
 * over to the subclass when saved.
 */
public abstract class EditDocumentEditTextpositionOverviewFragment extends OverviewFragment {
    private static final String TAG = EditDocumentEditTextpositionOverviewFragment.class.getSimpleName();


    /**
     * param IDs
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * param
     */
    private SIDocument mSIDocument;
    private Position mPosition;
    private int mFlowId;

    /**
     * members
     */
    private OverviewAdapter mAdapter;


    /**
     * Subclass factories must call this before returning the fragment, because onCreate reads
     * these arguments without checks when there is no saved state.
     */
    protected static void setupArgs(SIDocument document, Position position, EditDocumentEditTextpositionOverviewFragment fragment, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null || position == null) {
            throw new WrongFragmentArgumentsException("wrong fragment argument");
        }

        // Bundle.getInt returns 0 for a missing key, so a zero id could not be told apart from an
        // unset one.
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id is not set");
        }

        /*
        flow id
         */
        Bundle args = new Bundle();
        args.putInt(KEY_FLOW_ID, flowId);


        /*
        previous data
         */
        args.putSerializable(KEY_DOCUMENT, document);
        // The arguments hold a clone of the position rather than the caller's object; the edited
        // position leaves this fragment only through savePosition.
        args.putSerializable(KEY_POSITION, position.clone());
        fragment.setArguments(args);
    }


    /**
     * Dialog handling
     *
     * @throws DialogMaker.DialogMakerException
     */
    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }


    /**
     * Android Lifecycle callbacks
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mPosition may already have been replaced by a description change event. Saving it here
        // keeps those edits across recreation, while the arguments still hold the original clone.
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        outState.putSerializable(KEY_POSITION, mPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments because it carries the latest edited
        // position.
        if (savedInstanceState != null) {
            /**
             * there was a rotatation of some Data that was saved before
             */
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
            mPosition = (Position) savedInstanceState.getSerializable(KEY_POSITION);
        } else {
            /**
             * fresh new fragment
             */
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            mPosition = (Position) getArguments().getSerializable(KEY_POSITION);
        }


        // The receiver reads and replaces this fragment's fields, so it is registered only after
        // they are set.
        addEventReciever(new EventReciever());
    }

    /*
    Data
     */

    @Override
    protected OverviewAdapter getAdapter() {
        // Created lazily and reused, so both event handlers refresh the same adapter.
        if (mAdapter == null) {
            mAdapter = new OverviewAdapter();
        }

        return mAdapter;
    }


    /**
     * UI Lifecycle callbacks
     */

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        // savePosition runs before popBackStack, so the event is posted while this fragment still
        // holds the edited position.
        if (item.getItemId() == R.id.action_save) {
            savePosition();
            popBackStack();

            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    // ----------------------------

    protected abstract void savePosition();

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    protected Position getPosition() {
        return mPosition;
    }


    /**
     * *****  BEGIN Rows ************
     */

    /**
     * @return rows
     */
    @Override
    public List<OverviewRow> getRows() {
        Position position = getPosition();
        // The list is rebuilt on each call from the current position, so after an editor replaces
        // mPosition the description row shows the new text. The position must be non-null here
        // because getDescription is called on it.
        mList = new ArrayList<>();
        mList.add(new OverviewRow("", OverviewRowId.HEADER));
        mList.add(new OverviewRow(R.string.description, position.getDescription(), OverviewRowId.DESCRIPTION));
        return mList;
    }

    @Override
    protected void onRowClicked(Object position) {
        OverviewRow data = (OverviewRow) position;

        switch (data.type) {
            case DESCRIPTION:
                try {
                    // The editor gets this flow's id, so its change event passes the flow id check
                    // in EventReciever and updates this fragment.
                    addFragment(EditDocumentPositionDescriptionTextEditFragment.newInstance(getPosition(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    // On failure the stack trace is printed and no editor is opened.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * ***** END Rows ************
     */

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * EVENTS
     */
    private class EventReciever {
        /**
         * Events from editors of other flows carry a different flow id and are ignored.
         */
        @Subscribe
        public void onEventPositionDescriptionChanged(EditDocumentPositionDescriptionTextEditFragment.EventPositionDescriptionChanged event) {
            /** only accept events from our own listeners */
            if (event.getFlowId() == getFlowId()) {
                /**
                 * update our position so at any time it contains the latest
                 * updates. Important if we navigate back and forth in the hierachy
                 * and answers were changed deeply inside. (parent still has the position old())
                 */
                mPosition = event.getPosition();


                // notifyDataSetChanged makes the list re-read the rows, which now use the replaced
                // position.
                getAdapter().notifyDataSetChanged();
            }
        }

        @Subscribe
        public void onEventPossitionChanged(EventPositionChanged event) {

            /**
             * activity is dead. doesnt make sense to update
             */
            if (getActivity() == null)
                return;

            // Changes are matched by equals against the held position, so changes to other
            // positions do not cause a refresh.
            Position position = getPosition();

            if (event.position.equals(position)) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }
}
