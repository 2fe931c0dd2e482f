/*
 * Lists every RecurringInvoice.Frequency value as an option row and checks the one the invoice
 * currently uses. Selecting a row stores that frequency on the invoice, redraws the rows so the
 * check moves, and posts an event on SimpleBus carrying the flow id and the invoice. The invoice
 * and flow id come from the creation arguments and are kept across recreation through saved state.
 * The adapter is created lazily and reads the invoice from the enclosing fragment each time a row
 * is drawn.
 */
package ch.ls.si.view.document.edit.document.recurring_invoice.content;

import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditRecurringInvoiceFrequencyOptionFragment extends OptionsFragment {

    /**
     * Created on the first getAdapter call and reused after that, so notifyDataSetChanged in
     * onRowSelected acts on the list's own adapter.
     */
    private BaseAdapter mAdapter;
    
    private static final String TAG = EditRecurringInvoiceFrequencyOptionFragment.class.getSimpleName();

    /**
     * The same keys serve both the arguments and the saved state.
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private RecurringInvoice mRecurringInvoice;

    protected RecurringInvoice getRecurringInvoice() {
        return mRecurringInvoice;
    }

    private int mFlowId;

    public static EditRecurringInvoiceFrequencyOptionFragment newInstance(RecurringInvoice recurringInvoice, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {

        // A null invoice or a flow id of 0 is rejected before any bundle is built.
        if(recurringInvoice == null){
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if(flowId == 0){
            throw new FlowIdNotSetException("flow id must be set");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, recurringInvoice);
        b.putInt(KEY_FLOW_ID, flowId);

        EditRecurringInvoiceFrequencyOptionFragment obj = new EditRecurringInvoiceFrequencyOptionFragment();
        obj.setArguments(b);

        return  obj;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mRecurringInvoice);
        outState.putInt(KEY_FLOW_ID, getFlowId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred, so a frequency picked before recreation survives instead of
        // being reset from the arguments.
        if (savedInstanceState != null) {
            mRecurringInvoice = (RecurringInvoice)savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mRecurringInvoice = (RecurringInvoice)getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.edit_recurring_invoice_frequency_title);
    }

    public int getFlowId() {
        return mFlowId;
    }

    @Override
    protected BaseAdapter getAdapter() {
        if(mAdapter == null) {
            mAdapter = new FrequencyOptionsAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");

        // The list returns the adapter's item, so the cast is always to a Frequency constant.
        RecurringInvoice.Frequency frequency = (RecurringInvoice.Frequency) listView.getItemAtPosition(position);

        try {
            // The setter is called only when the value differs. If the getter throws because no
            // frequency is set yet, the value is set anyway. The redraw and the event still follow
            // when nothing changed.
            if (getRecurringInvoice().getRecurringFrequency() != frequency) {
                getRecurringInvoice().setRecurringFrequency(frequency);
            }
        } catch (RecurringInvoice.RecurringInvoiceException e) {
            getRecurringInvoice().setRecurringFrequency(frequency);
        }
        // Redrawing makes setupRow recheck every row against the invoice's new frequency, so only
        // the picked row shows as checked.
        mAdapter.notifyDataSetChanged();
        SimpleBus.getBus().post(new  EventDocumentFrequencyChanged());
    }

    public class EventDocumentFrequencyChanged extends EventBase {

        /**
         * Captured when the event is constructed in onRowSelected, after the frequency has been
         * stored.
         */
        private final int flowId = EditRecurringInvoiceFrequencyOptionFragment.this.getFlowId();
        private final RecurringInvoice recurringInvoice = EditRecurringInvoiceFrequencyOptionFragment.this.getRecurringInvoice();

        public EventDocumentFrequencyChanged() {
            super(EditRecurringInvoiceFrequencyOptionFragment.this);
        }

        public int getFlowId() {
            return flowId;
        }

        public RecurringInvoice getRecurringInvoice() {
            return recurringInvoice;
        }

    }

    //----------------------------------
    // ADAPTER
    //----------------------------------

    private class FrequencyOptionsAdapter extends OptionsFragment.OptionsAdapter {

        /**
         * One entry per enum constant, in declaration order; row position n maps to the constant
         * at index n of values().
         */
        private RecurringInvoice.Frequency[] _vatOptions = RecurringInvoice.Frequency.values();

        private FrequencyOptionsAdapter() {
            super(EditRecurringInvoiceFrequencyOptionFragment.this.getActivity());
        }

        @Override
        public int getCount() {
            return _vatOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return _vatOptions[position];
        }

        @Override
        protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {

            RecurringInvoice.Frequency option = (RecurringInvoice.Frequency) item;

            // The row title comes from the enum itself, which is given the activity.
            String txt = option.getTitle(EditRecurringInvoiceFrequencyOptionFragment.this.getActivity());

            viewHolder.label.setText(txt);

            try {
                // Enum constants are compared by identity. When the invoice has no frequency, the
                // getter throws and the row shows unchecked, so no row is checked until a choice
                // is made.
                if(option == EditRecurringInvoiceFrequencyOptionFragment.this.getRecurringInvoice().getRecurringFrequency()) {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
                } else {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
                }
            } catch (RecurringInvoice.RecurringInvoiceException e) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }

        }
    }

}
