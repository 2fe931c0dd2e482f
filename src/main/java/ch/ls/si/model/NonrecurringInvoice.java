/*
 * Models a one-off invoice whose status enum serves both as document state and as a swipeable list
 * tab, along with a list of workflow process entries. Both factories start an invoice as DRAFT,
 * and fromCatalog also adds one position built from a catalog item. getWorkflowProcessess creates
 * the process list on demand and, when its size differs from the full set returned by
 * WorkflowProcess.getAll, rebuilds it in that order, keeping existing entries for statuses already
 * present. setWorkflowProcess edits that list in place, while updateWorkflowProcess adopts or
 * appends to it.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.EditOnly;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.helpers.SwipeTabEnabled;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public final class NonrecurringInvoice extends Invoice implements Serializable
{
    /**
     * Ids do not follow declaration order (REMINDER is 12, PARTIALLY_PAID 11, DELETED 99), so
     * constants must be looked up by id through fromKey, never by ordinal.
     */
    public enum Status implements SwipeTabEnabled
    {
        SENT_OPEN(1, R.string.sent_open, "open"),
        PAID(2, R.string.paid, "paid"),
        FIRST_REMINDER(3, R.string.first_reminder, "reminder"),
        SECOND_REMINDER(4, R.string.second_reminder, "second_reminder"),
        THIRD_REMINDER(5, R.string.third_reminder, "third_reminder"),
        REMINDER(12, R.string.reminder, "Reminder"),
        PARTIALLY_PAID(11, R.string.partially_paid, "partially_paid"),
        CANCELLED(6, R.string.cancelled, "cancelled"),
        DRAFT(7, R.string.draft, "draft"),
        DELETED(99, R.string.deleted, "cancelled");

        private boolean reload;
        private final int id;
        @StringRes
        private final int title;
        private final String name;

        /**
         * Every constant returns SENT_OPEN as the status to use once a document is sent.
         */
        @Override
        public SwipeTabEnabled getStatusSend()
        {
            return SENT_OPEN;
        }

        @Override
        public boolean shouldReloadList()
        {
            return reload;
        }

        @Override
        public void shouldReloadList(final boolean b)
        {
            reload = b;
        }

        Status(final int id, @StringRes final int title, final String name) {
            this.id = id;
            this.title = title;
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        @Override
        @StringRes
        public int getTitle()
        {
            return this.title;
        }

        /**
         * Joins the ids from getStatusesForPathParam with commas and no trailing comma. Each
         * constant yields one id, so for REMINDER filters is {12}, the single pass appends "12"
         * and no comma, and the result is "12"; arguments is not read.
         */
        @Override
        public String filterAsPathParam(HashMap<String, String> arguments)
        {
            String param = "";
            int[] filters = getStatusesForPathParam();
            for (int i = 0; i < filters.length; i++) {
                param += String.valueOf(filters[i]);
                param += (i != filters.length - 1?"," : "");
            }
            return param;
        }

        /**
         * Every branch returns a one-element array holding this constant's own id.
         */
        public int[] getStatusesForPathParam()
        {
            switch(this) {
                case SENT_OPEN:
                    final int[] result = {
                            this.id,
                    };
                    return result;
                case FIRST_REMINDER:
                case SECOND_REMINDER:
                case THIRD_REMINDER:
                case REMINDER:
                case DRAFT:
                case PAID:
                case CANCELLED:
                case DELETED:
                case PARTIALLY_PAID:
                default:
                    final int[] result1 = {
                            this.id,
                    };
                    return result1;
            }
        }

        @Override
        public int getId()
        {
            return this.id;
        }

        /**
         * Unknown ids throw the checked NonrecurringInvoiceException, unlike Offer.Status.fromKey,
         * which returns null.
         */
        public static Status fromKey(final int asInt) throws NonrecurringInvoiceException
        {
            for (Status status : Status.values()) {
                if (status.getId() == asInt) {
                    return status;
                }
            }
            throw new NonrecurringInvoiceException("no such key as " + asInt);
        }
    }

    public static class NonrecurringInvoiceException extends BaseException
    {
        public NonrecurringInvoiceException(String s)
        {
            super(s);
        }
    }

    static final private String TAG = NonrecurringInvoice.class.getSimpleName();

    @EditOnly
    private Status status;
    @Nullable
    public ArrayList<WorkflowProcess> process;

    public static NonrecurringInvoice fromCatalog(final Catalog catalog)
    {
        final NonrecurringInvoice nonrecurringInvoice = new NonrecurringInvoice();
        nonrecurringInvoice.setStatus(Status.DRAFT);
        nonrecurringInvoice.addPosition(Position.fromCatalog(catalog));
        return nonrecurringInvoice;
    }

    public void setWorkflowProcess(WorkflowProcess workflowProcess)
    {
        // Reads through getWorkflowProcessess so the list is filled and rebuilt first.
        ArrayList<WorkflowProcess> proc = getWorkflowProcessess();
        for (int i = 0; i < proc.size(); i++) {
            // Statuses are compared by reference; every matching entry is replaced, and when none
            // matches the given process is not added.
            if (proc.get(i).status == workflowProcess.status) {
                proc.set(i, workflowProcess);
            }
        }
    }

    public void updateWorkflowProcess(ArrayList<WorkflowProcess> workflowProcessess)
    {
        // When no list exists yet, the given list object itself is adopted, not a copy.
        if (process == null) {
            process = workflowProcessess;
        } else {
            // Existing entries are kept, and only entries whose status is absent are appended. The
            // status snapshot is taken before the loop, so two incoming entries sharing a new
            // status are both added.
            ArrayList<WorkflowProcess.Status> _process = new ArrayList<>();
            for (WorkflowProcess p : process) {
                _process.add(p.getStatus());
            }
            for (WorkflowProcess wp : workflowProcessess) {
                if (!_process.contains(wp.getStatus())) {
                    process.add(wp);
                }
            }
        }
    }

    @Override
    public void setStatus(final DocumentStatus status)
    {
        // Any DocumentStatus that is not this class's Status is ignored and the current status
        // stays.
        if (status instanceof Status) {
            this.status = (Status)status;
        }
    }

    @Override
    @NonNull
    public Status getStatus() throws StatusNotSetException
    {
        if (null == this.status) {
            throw new StatusNotSetException("status is not set");
        }
        return status;
    }

    @Override
    public String getTitle()
    {
        // The title is the invoice number, or "" when no number is set.
        return this.number != null ? this.number : "";
    }

    public static NonrecurringInvoice newInstance()
    {
        final NonrecurringInvoice nonrecurringInvoice = new NonrecurringInvoice();
        nonrecurringInvoice.setStatus(Status.DRAFT);
        return nonrecurringInvoice;
    }

    @NonNull
    public ArrayList<WorkflowProcess> getWorkflowProcessess()
    {
        if (this.process == null) {
            process = new ArrayList<>();
        }
        // Snapshot of the statuses already present, used to decide which template entries get
        // swapped for existing ones.
        ArrayList<WorkflowProcess.Status> _process = new ArrayList<>();
        for (WorkflowProcess p : process) {
            _process.add(p.getStatus());
        }
        WorkflowProcess[] workflowProcesses = WorkflowProcess.getAll();
        // Rebuilds only when the counts differ; a list of equal length is returned unchanged, even
        // if its statuses differ from the full set.
        if (workflowProcesses.length != process.size()) {
            for (int i = 0; i < workflowProcesses.length; i++) {
                // For a template whose status already exists, the first existing entry with that
                // status takes its slot.
                if (workflowProcesses[i] != null && _process.contains(workflowProcesses[i].getStatus())) {
                    for (WorkflowProcess p : process) {
                        if (p.getStatus() == workflowProcesses[i].getStatus()) {
                            workflowProcesses[i] = p;
                            break;
                        }
                    }
                } else {
                    // Other templates get an Option holding this invoice's client; if no client is
                    // set, the exception is swallowed and the template keeps its own options.
                    try {
                        workflowProcesses[i].options = new Option(this.getClient());
                    } catch (ClientNotSetException ignored) {
                    }
                }
            }
            // The result follows getAll's order and length, so existing entries whose status is
            // not among the templates are dropped.
            process = new ArrayList<>(Arrays.asList(workflowProcesses));
        }
        return process;
    }

    public static class Builder
    {
        @NonNull
        private final NonrecurringInvoice _invoice;

        public Builder()
        {
            _invoice = new NonrecurringInvoice();
        }

        /**
         * Parses the string into the invoice's own id, not a client; a non-numeric value is logged
         * and leaves the id unchanged.
         */
        public Builder userId(String userId)
        {
            try {
                _invoice.setId(Integer.parseInt(userId));
            } catch (final NumberFormatException exception) {
                Log.e(TAG, "NumberFormatException", exception);
            }
            return this;
        }

        public Builder id(int id)
        {
            _invoice.setId(id);
            return this;
        }

        public NonrecurringInvoice build()
        {
            return _invoice;
        }
    }
}
