/*
 * Fragment that edits a document's content inline: two free-text fields are written straight into
 * the held SIDocument, and six rows each open a sub-fragment for currency, date, due date,
 * discount, VAT or signature. The document and flow id come from the arguments or from saved
 * state. Sub-fragments get the same document and flow id and publish events carrying an updated
 * document, which the inner receiver accepts only when the flow id matches, then redraws. Typed
 * text is copied into the document before each sub-fragment opens, after signatures are fetched
 * and on back press, and the last case then posts EventContentChanged with the document.
 */
package ch.ls.si.view.document.edit.document;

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

import com.squareup.otto.Subscribe;

import java.util.List;

public class EditDocumentContentFragment extends EventRecieverFragment implements View.OnClickListener, SignatureService.SignatureServiceCallback {
    /**
     * Both keys serve twice: in the creation arguments and in the saved instance state, so
     * onCreate can read either bundle the same way.
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private SIDocument mSIDocument;
    private SignatureService mSignaturesService;
    /**
     * Identifies one editing flow; events from sub-fragments carry it back and are ignored unless
     * it equals this value.
     */
    private int mFlowId;
    private Permissions mPermissions;
    private EditText etArticleNumberValue;
    private EditText etPeriodValue;
    private TextView txtCurrencyValue;
    private TextView txtDateValue;
    private TextView txtDueValue;
    private TextView txtDiscountValue;
    private TextView txtVatValue;
    private TextView txtSignatureValue;

    /**
     * Builds the fragment and lets setupBundle validate and store the arguments, so a bad document
     * or flow id fails here rather than in onCreate.
     */
    public static EditDocumentContentFragment newInstance(SIDocument document, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        EditDocumentContentFragment fragment = new EditDocumentContentFragment();
        setupBundle(document, flowId, fragment);
        return fragment;
    }

    /**
     * A null document or a flow id of zero is rejected; zero counts as unset, which matches the 0
     * that Bundle.getInt returns when the key is absent.
     */
    protected static void setupBundle(SIDocument document, int flowId, EditDocumentContentFragment fragment) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if(flowId==0){
            throw new FlowIdNotSetException("flow id must be set");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DOCUMENT, document);
        bundle.putInt(KEY_FLOW_ID,flowId);
        fragment.setArguments(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current document rather than the arguments, so edits made since creation
        // survive recreation.
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID,mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; reading the arguments after a recreation would drop
        // the edits held in mSIDocument.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
        // Registers the inner receiver whose handlers keep the document in step with sub-fragment
        // results.
        addEventReciever(new EditDocumentContentFragmentEventReciever());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.content_screen_content);
    }

    public SIDocument getDocument() {
        return mSIDocument;
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Built from the fragment's state at the moment of construction; later changes to the fragment
     * do not alter an event already created.
     */
    public class EventContentChanged extends EventBase {
        private final int flowId;
        private final SIDocument document;

        public EventContentChanged() {
            super(EditDocumentContentFragment.this);
            this.flowId = EditDocumentContentFragment.this.getFlowId();
            this.document = EditDocumentContentFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    @Override
    public void onSignaturesFetched(List<Signature> mSignatures) {
        saveEditTexts();
        refreshUI();
    }

    /**
     * Each handler compares the event's flow id with this fragment's and, on a match, takes the
     * event's document as the new one and redraws. The first handler reacts to a signature
     * selection.
     */
    private class EditDocumentContentFragmentEventReciever {
        @Subscribe
        public void onEventDiscountChanged(EditDocumentSignaturesPagerFragment.EventDocumentSignatureSelected event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getDocument());
            }
        }

        @Subscribe
        public void onEventDiscountChanged(EditDocumentDiscountFragment.EventDiscountChanged event) {
            if (event.getFlowId() == getFlowId()) {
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

    /**
     * Replaces the held document with the one from an event before redrawing, so later saves and
     * events use the updated object.
     */
    private void refreshUI(SIDocument document) {
        mSIDocument = document;
        refreshUI();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached here; the container attaches the returned view itself.
        return inflater.inflate(R.layout.f_document_content_edit_inline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
    }

    /**
     * Binds the field views and makes each row wrapper a click target handled by onClick.
     * refreshUI and saveEditTexts depend on these fields, so neither may run before this method.
     */
    protected void setupUI(View view) {
        etArticleNumberValue = (EditText) view.findViewById(R.id.etArticleNumberValue);
        etPeriodValue = (EditText) view.findViewById(R.id.etPeriodValue);
        txtCurrencyValue = (TextView) view.findViewById(R.id.txtCurrencyValue);
        txtDateValue = (TextView) view.findViewById(R.id.txtDateValue);
        txtDueValue = (TextView) view.findViewById(R.id.txtDueValue);
        txtDiscountValue = (TextView) view.findViewById(R.id.txtDiscountValue);
        txtVatValue = (TextView) view.findViewById(R.id.txtVatValue);
        txtSignatureValue = (TextView) view.findViewById(R.id.txtSignatureValue);
        view.findViewById(R.id.llCurrencyWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDateWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDueWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDiscountWrapper).setOnClickListener(this);
        view.findViewById(R.id.llVatWrapper).setOnClickListener(this);
        view.findViewById(R.id.llSignatureWrapper).setOnClickListener(this);
        // Fills every field from the current document once the views exist, including after a
        // recreation.
        refreshUI();
        UIHandler.enableAllEditTexts(getView());
    }

    /**
     * Typed text is saved before the event is posted, so listeners receive the number and period
     * as shown on screen.
     */
    @Override
    public boolean onBackPressed() {
        saveEditTexts();
        notifyDocumentContentChanged();
        return super.onBackPressed();
    }

    private void notifyDocumentContentChanged() {
        // The event captures the flow id and document as they stand at this moment.
        getBus().post(new EventContentChanged());
    }

    /**
     * Copies the two free-text fields into the held document; this is how typed values reach the
     * document, since no text listener is set.
     */
    private void saveEditTexts() {
        SIDocument document = getDocument();
        document.setNumber(etArticleNumberValue.getText().toString());
        document.setPeriod(etPeriodValue.getText().toString());
    }

    /**
     * Rewrites every field from the document, overwriting both edit texts, which is why callers
     * save them first when typing must be kept.
     */
    protected void refreshUI() {
        SIDocument document = getDocument();
        etArticleNumberValue.setText(document.getNumber());
        etPeriodValue.setText(document.getPeriod());
        txtCurrencyValue.setText(document.getCurrencyName());
        txtDateValue.setText(document.getDateAsText());
        txtDueValue.setText(document.getDueDateAsText());
        // Discount and VAT text is produced with the activity as context; the other fields need
        // none.
        txtDiscountValue.setText(document.getDiscountAsText(getActivity()));
        txtVatValue.setText(document.getVatAsText(getActivity()));
        txtSignatureValue.setText(document.getSignatureAsText());
    }

    @Override
    public void onClick(View v) {
        // Saving before any branch means the sub-fragment opened below receives the document with
        // the latest typed number and period.
        saveEditTexts();
        int viewId = v.getId();
        if (viewId == R.id.llCurrencyWrapper) {
            // Each branch creates a sub-fragment with the same document and flow id; the checked
            // exceptions are only reported, so a rejected argument leaves the screen unchanged.
            try {
                addFragment(EditDocumentCurrenciesOptionFragment.newInstance(getDocument(), getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llDateWrapper) {
            try {
                addFragment(EditDocumentDateDatePickerFragment.newInstance(getDocument(), getFlowId()));
            } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llDueWrapper) {
            try {
                addFragment(EditDocumentDueDatePickerFragment.newInstance(getDocument(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llDiscountWrapper) {
            try {
                addFragment(EditDocumentDiscountFragment.newInstance(getDocument(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llVatWrapper) {
            try {
                addFragment(EditDocumentVatOptionFragment.newInstance(getDocument(), getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        } else if (viewId == R.id.llSignatureWrapper) {
            // Signatures are gated by the user's permissions; without the feature only a dialog is
            // shown.
            boolean feature = getPermissions().getFeatureByType(FeatureType.SIGNATURES);
            if (!feature) {
                DialogHandler.showNoFeatureDialog(SIDialogMaker.cretate().getMultiChoiceDialog(getActivity()), getActivity());
            } else {
                // When signatures must first be downloaded, the tap starts the request and shows a
                // wait message instead of opening the pager; a later tap opens it. Completion
                // arrives through onSignaturesFetched, which redraws.
                if (getSignaturesService().shouldRequestSignatures()) {
                    getSignaturesService().startRequestSignatures();
                    Toast.makeText(getActivity(), getString(R.string.content_screen_wait_for_signatures_to_download), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        addFragment(EditDocumentSignaturesPagerFragment.newInstance(getDocument(), getFlowId()));
                    } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                        Analytics.reportException(e);
                    }
                }
            }
        }
    }

    /**
     * Created lazily with this fragment as its callback, so fetch results reach
     * onSignaturesFetched.
     */
    public SignatureService getSignaturesService() {
        if (mSignaturesService == null) mSignaturesService = SISignatureService.create(this);
        return mSignaturesService;
    }

    /**
     * Read once from the current user profile and cached for the fragment's lifetime; a profile
     * change after the first call is not seen here.
     */
    protected Permissions getPermissions() {
        if (mPermissions == null)
            mPermissions = UserProfileManager.getInstance().getCurrent().getPermissions();
        return mPermissions;
    }
}
