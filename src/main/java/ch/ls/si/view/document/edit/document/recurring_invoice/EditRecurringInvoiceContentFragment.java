/*
 * Edits the content section of a recurring invoice within one editing flow. That section covers
 * frequency, first and last execution dates, currency, discount, VAT, signature and a typed
 * service-delivery text. The invoice and flow id come from the newInstance arguments or from saved
 * state. Each row click first copies the typed text into the invoice, then opens a child editor
 * fragment with the same invoice and flow id. Child editors post bus events, and the nested
 * receiver accepts only those whose flow id matches, adopts the event's document and redraws the
 * rows. Going back posts EventRecurringInvoiceContentChanged carrying the edited invoice.
 */
package ch.ls.si.view.document.edit.document.recurring_invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.events.EventBase;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.Signature;
import ch.ls.core.model.service.SignatureService;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.SISignatureService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.content.EditDocumentCurrenciesOptionFragment;
import ch.ls.si.view.document.edit.content.EditDocumentDateDatePickerFragment;
import ch.ls.si.view.document.edit.content.EditDocumentDiscountFragment;
import ch.ls.si.view.document.edit.content.EditDocumentDueDatePickerFragment;
import ch.ls.si.view.document.edit.content.EditDocumentSignaturesPagerFragment;
import ch.ls.si.view.document.edit.content.EditDocumentVatOptionFragment;
import ch.ls.si.view.document.edit.document.recurring_invoice.content.EditRecurringInvoiceFirstExecutionDatePickerFragment;
import ch.ls.si.view.document.edit.document.recurring_invoice.content.EditRecurringInvoiceFrequencyOptionFragment;
import ch.ls.si.view.document.edit.document.recurring_invoice.content.EditRecurringInvoiceLastExecutionDatePickerFragment;

import com.squareup.otto.Subscribe;

import java.util.List;

public class EditRecurringInvoiceContentFragment extends EventRecieverFragment implements View.OnClickListener, SignatureService.SignatureServiceCallback {

    /**
     * Bundle key under which both the arguments and the saved state hold the invoice; onCreate
     * reads it back from whichever of the two is present.
     */
    private static final String KEY_RECURRING_INVOICE = "KEY_RECURRING_INVOICE";

    /**
     * Bundle key for the flow id, used the same way as the invoice key in the arguments and in the
     * saved state.
     */
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    /**
     * Working copy of the invoice. It is replaced whenever a matching child event arrives, and it
     * is read by refreshUI, saveEditTexts and the outgoing change event.
     */
    private RecurringInvoice mSIDocument;
    /**
     * Identifies the editing flow. Events carrying a different flow id are ignored, so editors of
     * other flows on the same bus do not update this one.
     */
    private int mFlowId;
    /**
     * Created lazily in getSignaturesService with this fragment as callback.
     */
    private SignatureService mSignaturesService;
    private Permissions mPermissions;
    /**
     * These view references stay null until setupUI runs, which is why every read or write of them
     * checks for null first.
     */
    @Nullable
    private EditText etServiceDeliveryValue;
    @Nullable
    private TextView txtVatValue;
    @Nullable
    private TextView txtDiscountValue;
    @Nullable
    private TextView txtCurrencyValue;
    @Nullable
    private TextView txtFirstExecutionValue;
    @Nullable
    private TextView txtLastExecutionValue;
    @Nullable
    private TextView txtFrequencyValue;
    @Nullable
    private TextView txtSignatureValue;

    /**
     * Rejects a null invoice and treats a flow id of 0 as unset, because event filtering depends
     * on a real id. For example, newInstance(invoice, 0) throws FlowIdNotSetException before any
     * fragment is built.
     */
    public static EditRecurringInvoiceContentFragment newInstance(RecurringInvoice document, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }

        EditRecurringInvoiceContentFragment fragment = new EditRecurringInvoiceContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECURRING_INVOICE, document);
        args.putInt(KEY_FLOW_ID, flowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current working copy rather than the original arguments, so edits made through
        // child editors survive recreation.
        outState.putSerializable(KEY_RECURRING_INVOICE, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Saved state takes precedence over the arguments because it holds the latest working
        // copy.
        if (savedInstanceState != null) {
            mSIDocument = (RecurringInvoice) savedInstanceState.getSerializable(KEY_RECURRING_INVOICE);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIDocument = (RecurringInvoice) getArguments().getSerializable(KEY_RECURRING_INVOICE);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }


        // Starts fetching signatures early when the service says it should, so they may be ready
        // before the signature row is tapped; the results arrive in onSignaturesFetched.
        SignatureService service = getSignaturesService();
        if (service.shouldRequestSignatures()) {
            service.startRequestSignatures();
        }


        // Registers the subscriber below so the child editors' events reach this fragment.
        addEventReciever(new EditRecurringInvoiceContentFragmentEventReciever());

    }

    public RecurringInvoice getRecurringInvoice() {
        return mSIDocument;
    }

    public int getFlowId() {
        return mFlowId;
    }


    @Override
    public void onSignaturesFetched(List<Signature> mSignatures) {
        // Copies any typed service-delivery text into the invoice before refreshUI rewrites the
        // EditText from the invoice. Without this step, the user's unsaved typing would be
        // replaced by the stored value. The fetched list itself is not used here.
        if (etServiceDeliveryValue != null) {
            saveEditTexts();
        }
        refreshUI();
    }

    /**
     * Otto subscriber for the child editors' events. Each handler ignores events from other flows
     * and otherwise takes the event's document as the new working copy before redrawing.
     */
    private class EditRecurringInvoiceContentFragmentEventReciever {

        @Subscribe
        public void onEventRecurringInvoiceLastExecutionChanged(EditRecurringInvoiceLastExecutionDatePickerFragment.EventRecurringInvoiceLastExecutionChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getRecurringInvoice());
            }
        }

        @Subscribe
        public void onEventRecurringInvoiceFirstExecutionChanged(EditRecurringInvoiceFirstExecutionDatePickerFragment.EventRecurringInvoiceFirstExecutionChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getRecurringInvoice());
            }
        }

        @Subscribe
        public void onEventDocumentFrequencyChanged(EditRecurringInvoiceFrequencyOptionFragment.EventDocumentFrequencyChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getRecurringInvoice());
            }
        }

        @Subscribe
        public void onEventDocumentSignatureSelected(EditDocumentSignaturesPagerFragment.EventDocumentSignatureSelected event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getDocument());
            }
        }

        @Subscribe
        public void onEventDiscountChanged(EditDocumentDiscountFragment.EventDiscountChanged event){
            if(event.getFlowId() == getFlowId()){
                refreshUI(event.getDocument());
            }
        }

        @Subscribe
        public void onEventDocumentVatChanged(EditDocumentVatOptionFragment.EventDocumentVatChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getDocument());
            }
        }

        @Subscribe
        public void onEventDocumentDueDateChanged(EditDocumentDueDatePickerFragment.EventDocumentDueDateChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getDocument());
            }

        }

        @Subscribe
        public void onEventDocumentCurrencySelected(EditDocumentCurrenciesOptionFragment.EventDocumentCurrencySelected event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getDocument());
            }
        }

        @Subscribe
        public void onEventDocumentDateChanged(EditDocumentDateDatePickerFragment.EventDocumentDateChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getDocument());
            }
        }
    }

    private void refreshUI(SIDocument document) {
        // Casts the event's SIDocument to RecurringInvoice, so a document of any other subtype
        // would throw ClassCastException here.
        mSIDocument = (RecurringInvoice) document;
        refreshUI();
    }


    /**
     * Created once on first use with this fragment as callback, so onSignaturesFetched is called
     * on this instance.
     */
    public SignatureService getSignaturesService() {
        if (mSignaturesService == null) {
            mSignaturesService = SISignatureService.create(this);
        }
        return mSignaturesService;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_recurring_invoice_content_edit_inline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
    }

    /**
     * Binds the row views, routes the seven wrapper clicks to onClick, fills the rows from the
     * current invoice and then enables the edit texts.
     */
    protected void setupUI(View view) {
        etServiceDeliveryValue = (EditText) view.findViewById(R.id.etServiceDeliveryValue);
        txtFrequencyValue = (TextView) view.findViewById(R.id.txtFrequencyValue);
        txtFirstExecutionValue = (TextView) view.findViewById(R.id.txtFirstExecutionValue);
        txtLastExecutionValue = (TextView) view.findViewById(R.id.txtLastExecutionValue);
        txtCurrencyValue = (TextView) view.findViewById(R.id.txtCurrencyValue);
        txtDiscountValue = (TextView) view.findViewById(R.id.txtDiscountValue);
        txtVatValue = (TextView) view.findViewById(R.id.txtVatValue);
        txtSignatureValue = (TextView) view.findViewById(R.id.txtSignatureValue);


        view.findViewById(R.id.llFrequencyWrapper).setOnClickListener(this);
        view.findViewById(R.id.llFirstExecutionWrapper).setOnClickListener(this);
        view.findViewById(R.id.llLastExecutionWrapper).setOnClickListener(this);
        view.findViewById(R.id.llCurrencyWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDiscountWrapper).setOnClickListener(this);
        view.findViewById(R.id.llVatWrapper).setOnClickListener(this);
        view.findViewById(R.id.llSignatureWrapper).setOnClickListener(this);

        // Runs only after every view reference is bound, so all rows receive the invoice values.
        refreshUI();

        UIHandler.enableAllEditTexts(getView());

    }

    @Override
    public boolean onBackPressed() {
        saveEditTexts();
        notifyDocumentContentChanged();
        return super.onBackPressed();
    }

    private void notifyDocumentContentChanged() {
        getBus().post(new EventRecurringInvoiceContentChanged());
    }

    /**
     * An inner class, so its constructor reads the flow id and invoice from the enclosing fragment
     * at posting time. Receivers compare getFlowId with their own flow id.
     */
    public class EventRecurringInvoiceContentChanged extends EventBase {

        private final RecurringInvoice document;
        private final int flowId;

        public EventRecurringInvoiceContentChanged() {
            super(EditRecurringInvoiceContentFragment.this);
            this.flowId = EditRecurringInvoiceContentFragment.this.getFlowId();
            this.document = EditRecurringInvoiceContentFragment.this.getRecurringInvoice();
        }

        public int getFlowId() {
            return flowId;
        }

        public RecurringInvoice getRecurringInvoice() {
            return document;
        }
    }

    /**
     * Copies the EditText into the invoice. When the field is not bound, the service delivery is
     * set to null.
     */
    private void saveEditTexts() {
        RecurringInvoice document = getRecurringInvoice();
        document.setServiceDelivery(etServiceDeliveryValue != null ? etServiceDeliveryValue.getText().toString() : null);

    }

    /**
     * Rewrites every bound row from the working copy and skips unbound (null) views, so calling it
     * before setupUI changes nothing.
     */
    protected void refreshUI() {
        RecurringInvoice document = getRecurringInvoice();
        if (etServiceDeliveryValue != null) {
            etServiceDeliveryValue.setText(document.getServiceDelivery());
        }
        // If reading the frequency throws RecurringInvoiceException, the frequency row keeps its
        // old text while the remaining rows still update.
        try {
            if (txtFrequencyValue != null) {
                txtFrequencyValue.setText(document.getRecurringFrequency().getTitle(getActivity()));
            }
        } catch (RecurringInvoice.RecurringInvoiceException e) {
            // frequency could not be resolved; leave the value as it is
        }

        // The first-execution row shows the document's date text.
        if (txtFirstExecutionValue != null) {
            txtFirstExecutionValue.setText(document.getDateAsText());
        }

        // The last-execution row shows the document's due-date text.
        if (txtLastExecutionValue != null) {
            txtLastExecutionValue.setText(document.getDueDateAsText());
        }


        if (txtCurrencyValue != null) {
            txtCurrencyValue.setText(document.getCurrencyName());
        }


        if (txtDiscountValue != null) {
            txtDiscountValue.setText(document.getDiscountAsText(getActivity()));
        }

        if (txtVatValue != null) {
            txtVatValue.setText(document.getVatAsText(getActivity()));
        }

        if (txtSignatureValue != null) {
            txtSignatureValue.setText(document.getSignatureAsText());
        }


    }


    @Override
    public void onClick(View v) {
        saveEditTexts();
        int id = v.getId();
        if (id == R.id.llFrequencyWrapper) {
            try {
                addFragment(EditRecurringInvoiceFrequencyOptionFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (id == R.id.llFirstExecutionWrapper) {
            try {
                addFragment(EditRecurringInvoiceFirstExecutionDatePickerFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (id == R.id.llLastExecutionWrapper) {
            try {
                addFragment(EditRecurringInvoiceLastExecutionDatePickerFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (id == R.id.llCurrencyWrapper) {
            try {
                addFragment(EditDocumentCurrenciesOptionFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (id == R.id.llDateWrapper) {
            try {
                addFragment(EditDocumentDateDatePickerFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (id == R.id.llDueWrapper) {
            try {
                addFragment(EditDocumentDueDatePickerFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }

        } else if (id == R.id.llDiscountWrapper) {
            try {
                addFragment(EditDocumentDiscountFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        } else if (id == R.id.llVatWrapper) {
            try {
                addFragment(EditDocumentVatOptionFragment.newInstance(getRecurringInvoice(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }

        } else if (id == R.id.llSignatureWrapper) {

            // Without the signatures feature, a dialog is shown instead of the editor. When
            // signatures still need fetching, the tap starts the request and shows a wait toast.
            // The pager opens only on a later tap, once the service no longer asks for a request.
            boolean feature = getPermissions().getFeatureByType(FeatureType.SIGNATURES);
            if (!feature) {
                DialogHandler.showNoFeatureDialog(SIDialogMaker.cretate().getMultiChoiceDialog(getActivity()), getActivity());
            } else {
                if (getSignaturesService().shouldRequestSignatures()) {
                    getSignaturesService().startRequestSignatures();
                    Toast.makeText(getActivity(), getString(R.string.content_screen_wait_for_signatures_to_download), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        addFragment(EditDocumentSignaturesPagerFragment.newInstance(getRecurringInvoice(), getFlowId()));
                    } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                        Analytics.reportException(e);
                    }
                }
            }

        }


    }


    /**
     * Looked up once from the current user profile and cached for this fragment's lifetime, so
     * later permission changes are not picked up here.
     */
    protected Permissions getPermissions() {
        if (mPermissions == null) {
            mPermissions = UserProfileManager.getInstance().getCurrent().getPermissions();
        }
        return mPermissions;
    }


}
