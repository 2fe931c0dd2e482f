/*
 * A date picker that edits a recurring invoice's due date through getDueDate and setDue. It shows
 * today when no due date is set. After a change it posts an event on SimpleBus carrying the flow
 * id and the invoice. The invoice and flow id arrive as fragment arguments and are written to
 * saved state, so a recreated fragment keeps the edited instance rather than the original
 * argument.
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

public final class EditRecurringInvoiceLastExecutionDatePickerFragment extends DatePickerFragment {

    private static final String TAG = EditRecurringInvoiceLastExecutionDatePickerFragment.class.getSimpleName();

    /**
     * These keys are shared by the creation arguments and the saved state, so onCreate reads
     * either source the same way.
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private RecurringInvoice mRecurringInvoice;
    private int mFlowId;

    protected RecurringInvoice getRecurringInvoice() {
        return mRecurringInvoice;
    }

    public static EditRecurringInvoiceLastExecutionDatePickerFragment newInstance(RecurringInvoice recurringInvoice, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {

        // A null invoice or a flow id of 0 is refused up front, so 0 is never a valid flow id for
        // this picker.
        if (recurringInvoice == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("must pass bundle");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, recurringInvoice);
        b.putInt(KEY_FLOW_ID, flowId);

        EditRecurringInvoiceLastExecutionDatePickerFragment fragment = new EditRecurringInvoiceLastExecutionDatePickerFragment();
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

        // Saved state takes precedence over the arguments, which still hold the invoice as it was
        // at creation.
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
        // The picked values go through setDue on the instance held here; the event later hands
        // that same object to listeners.
        getRecurringInvoice().setDue(new LocalDate(year, monthOfYear, dayOfMonth));
    }

    @Override
    protected LocalDate getDate() {
        LocalDate dueDate;
        try {
            // If the getter throws SIDocumentException, it is treated as "no due date", and the
            // picker opens on today.
            dueDate = getRecurringInvoice().getDueDate();
        } catch (SIDocument.SIDocumentException e) {
            dueDate = LocalDate.now();
        }
        return dueDate;
    }

    @Override
    protected void notifyObjectChanged() {
        // A fresh event is built on each notification, so it captures the flow id and invoice at
        // that moment.
        SimpleBus.getBus().post(new EventRecurringInvoiceLastExecutionChanged());
    }

    public int getFlowId() {
        return mFlowId;
    }

    public class EventRecurringInvoiceLastExecutionChanged extends EventBase {

        /**
         * Both fields are fixed when the event is constructed; they are not re-read from the
         * fragment later.
         */
        private final int flowId = EditRecurringInvoiceLastExecutionDatePickerFragment.this.getFlowId();
        private final RecurringInvoice recurringInvoice = EditRecurringInvoiceLastExecutionDatePickerFragment.this.getRecurringInvoice();

        public EventRecurringInvoiceLastExecutionChanged() {
            super(EditRecurringInvoiceLastExecutionDatePickerFragment.this);
        }

        public int getFlowId() {
            return flowId;
        }

        public RecurringInvoice getRecurringInvoice() {
            return recurringInvoice;
        }

    }

}
