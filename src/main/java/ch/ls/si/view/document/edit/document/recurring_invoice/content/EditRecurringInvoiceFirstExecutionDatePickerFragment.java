/*
 * A date picker that edits a recurring invoice through its getDate and setDate accessors. It shows
 * today when the invoice has no date. After a change it posts an event on SimpleBus carrying the
 * flow id and the invoice. The invoice and flow id arrive as fragment arguments and are written to
 * saved state, so a recreated fragment keeps the edited instance.
 */
package ch.ls.si.view.document.edit.document.recurring_invoice.content;

import android.os.Bundle;

import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.DatePickerFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import org.joda.time.LocalDate;

public final class EditRecurringInvoiceFirstExecutionDatePickerFragment extends DatePickerFragment {

    private static final String TAG = EditRecurringInvoiceFirstExecutionDatePickerFragment.class.getSimpleName();

    /**
     * The same keys are used for the creation arguments and the saved state, so onCreate can read
     * either.
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private RecurringInvoice mRecurringInvoice;
    private int mFlowId;

    protected RecurringInvoice getRecurringInvoice() {
        return mRecurringInvoice;
    }

    public static EditRecurringInvoiceFirstExecutionDatePickerFragment newInstance(RecurringInvoice recurringInvoice, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {

        // A null invoice or a flow id of 0 is rejected, so 0 is never a valid flow id here.
        if (recurringInvoice == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("must pass bundle");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, recurringInvoice);
        b.putInt(KEY_FLOW_ID, flowId);

        EditRecurringInvoiceFirstExecutionDatePickerFragment fragment = new EditRecurringInvoiceFirstExecutionDatePickerFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mRecurringInvoice);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so edits made before recreation are not lost to the
        // original argument copy.
        if (savedInstanceState != null) {
            mRecurringInvoice = (RecurringInvoice) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mRecurringInvoice = (RecurringInvoice) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    protected void onSetNewDate(int year, int monthOfYear, int dayOfMonth) {
        // The picked values replace the date on the invoice held here; listeners get that same
        // object through the event.
        getRecurringInvoice().setDate(new LocalDate(year, monthOfYear, dayOfMonth));
    }

    @Override
    protected LocalDate getDate() {
        LocalDate date;
        try {
            // A SIDocumentException from the getter is treated as "no date yet", and the picker
            // opens on today.
            date = getRecurringInvoice().getDate();
        } catch (SIDocument.SIDocumentException e) {
            date = LocalDate.now();
        }
        return date;
    }

    @Override
    protected void notifyObjectChanged() {
        // A new event is built on each call, so it captures the current flow id and invoice.
        SimpleBus.getBus().post(new EventRecurringInvoiceFirstExecutionChanged());
    }

    public int getFlowId() {
        return mFlowId;
    }

    public class EventRecurringInvoiceFirstExecutionChanged extends EventBase {

        /**
         * Fields are captured when the event is constructed, not when it is read.
         */
        private final int flowId = EditRecurringInvoiceFirstExecutionDatePickerFragment.this.getFlowId();
        private final RecurringInvoice recurringInvoice = EditRecurringInvoiceFirstExecutionDatePickerFragment.this.getRecurringInvoice();

        public EventRecurringInvoiceFirstExecutionChanged() {
            super(EditRecurringInvoiceFirstExecutionDatePickerFragment.this);
        }

        public int getFlowId() {
            return flowId;
        }

        public RecurringInvoice getRecurringInvoice() {
            return recurringInvoice;
        }

    }

}
