/*
 * A date picker that edits the date of a document. It starts on the document's date, or on today
 * if the document cannot supply one. The base class hands the picked date to onSetNewDate, which
 * stores it on the document. notifyObjectChanged posts EventDocumentDateChanged on SimpleBus with
 * the flow id and the document. The document and flow id come in through newInstance's arguments
 * and are kept across recreation through saved state.
 */
package ch.ls.si.view.document.edit.content;

import android.os.Bundle;

import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.DatePickerFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import org.joda.time.LocalDate;

public final class EditDocumentDateDatePickerFragment
        extends DatePickerFragment {

    private static final String TAG = EditDocumentDateDatePickerFragment.class.getSimpleName();
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * Read in getDate, changed in onSetNewDate, and carried by the posted event.
     */
    private SIDocument mSIDocument;
    private int mFlowId;

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    public EditDocumentDateDatePickerFragment() {
    }


    /**
     * A null document or a flow id of 0 throws before any arguments are built; onCreate relies on
     * those arguments being present.
     */
    public static EditDocumentDateDatePickerFragment newInstance(
            SIDocument document,
            int flowId)
            throws FlowIdNotSetException, WrongFragmentArgumentsException {
        if (document == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("must pass bundle");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putInt(KEY_FLOW_ID, flowId);
        EditDocumentDateDatePickerFragment fragment =
                new EditDocumentDateDatePickerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the live document keeps a date already set when the fragment is recreated.
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, which still hold the document as it was
        // at creation.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
        else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }
    @Override
    protected void onSetNewDate(int year, int month, int day) {
        // Joda-Time's LocalDate takes the month as 1 to 12 and throws on out-of-range fields, so
        // the month must arrive here 1-based.
        final LocalDate date = new LocalDate(year, month, day);
        getDocument().setDate(date);
    }

    @Override
    protected LocalDate getDate() {
        LocalDate date;
        try {
            // When the document has no usable date, getDate throws SIDocumentException, and the
            // picker falls back to the current date.
            date = getDocument().getDate();
        } catch (SIDocument.SIDocumentException e) {
            date = LocalDate.now();
        }
        return date;
    }

    @Override
    protected void notifyObjectChanged() {
        // The event reads the flow id and the document from this fragment when it is constructed.
        SimpleBus.getBus().post(new EventDocumentDateChanged());
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Inner class, so it can read the enclosing fragment's flow id and document; the fragment is
     * passed to EventBase as the sender.
     */
    public class EventDocumentDateChanged extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventDocumentDateChanged() {
            super(EditDocumentDateDatePickerFragment.this);
            flowId = EditDocumentDateDatePickerFragment.this.getFlowId();
            document = EditDocumentDateDatePickerFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }
}
