/*
 * Edits a document's discount. A list of DiscountType rows sets the type, and a footer text field
 * holds the amount. Tapping a row stores that type on the document and redraws the checkmarks,
 * without posting an event. Saving the footer parses the text into the document's discount field
 * and posts EventDiscountChanged on SimpleBus with the flow id and the document. The document and
 * flow id come in through newInstance's arguments and are kept across recreation through saved
 * state.
 */
package ch.ls.si.view.document.edit.content;

import android.os.Bundle;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.HeaderEnumFragment;

public final class EditDocumentDiscountFragment
        extends HeaderEnumFragment {

    private static final String TAG = EditDocumentDiscountFragment.class.getSimpleName();
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * Edited in place by both the row selection and the footer save.
     */
    private SIDocument mSIDocument;
    private int mFlowId;

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    public EditDocumentDiscountFragment() {
    }

    /**
     * A null document or a flow id of 0 throws before the arguments are built; onCreate relies on
     * those arguments being present.
     */
    public static EditDocumentDiscountFragment newInstance(
            SIDocument document,
            int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("must pass bundle");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putInt(KEY_FLOW_ID, flowId);
        EditDocumentDiscountFragment fragment =
                new EditDocumentDiscountFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the live document keeps the type and amount already entered when the fragment is
        // recreated.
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
    public String getActionBarTitle() {
        return getString(R.string.discount);
    }

    /**
     * Returns false only when parsing throws NumberFormatException; in that case no event is
     * posted. With no document it returns true and stores nothing.
     */
    @Override
    protected boolean saveFooterData(String footerValue) {
        boolean result = true;
        SIDocument doc = getDocument();
        if (doc != null) {
            try {
                // A blank field is stored as a discount of 0 without being parsed.
                if (StringHandler.isEmptyString(footerValue)) {
                    doc.discount = 0;
                } else {
                    doc.discount = StringHandler.floatFromStringOrZero(footerValue);
                }

                // Posted only after the discount has been assigned, so listeners read the new
                // value from the document.
                SimpleBus.getBus().post(new EventDiscountChanged());
            } catch (NumberFormatException e) {
                e("wrong format of number", e);
                // Tells the caller that the footer text was not accepted.
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        DiscountType dt = (DiscountType) item;
        SIDocument inv = getDocument();
        viewHolder.label.setText(dt.getTitle(getActivity()));

        // Enum constants are singletons, so == picks out the checked row.
        if (inv.getDiscountType() == dt) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected String getFooterValue() {
        SIDocument dd = getDocument();
        // Formats the stored discount so that it fits the footer's edit text.
        return StringHandler.getInPrettyFormatEditText(dd.discount);
    }

    @Override
    protected Enum<DiscountType>[] getEnumValues() {
        return DiscountType.values();
    }

    @Override
    protected void onRowSelected(int position) {
        DiscountType dt = (DiscountType) listView.getItemAtPosition(position);
        SIDocument doc = getDocument();
        // Unlike saveFooterData, changing the type posts no event; only the list is redrawn.
        doc.discount_type = dt;
        BaseAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
    }

    public int getFlowId() {
        return mFlowId;
    }


    /**
     * Inner class, so its constructor can read the enclosing fragment's flow id and document; the
     * fragment is passed to EventBase as the sender.
     */
    public class EventDiscountChanged extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventDiscountChanged() {
            super(EditDocumentDiscountFragment.this);
            flowId = EditDocumentDiscountFragment.this.getFlowId();
            document = EditDocumentDiscountFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }
}
