/*
 * Runs the editor screen for one document inside a numbered flow. It shows summary rows for
 * client, layout, content date, positions and free texts, and opens a sub-editor when a row is
 * tapped. The flow id and document come in through setupArgs and are saved again in
 * onSaveInstanceState. Each sub-editor event with the same flow id replaces the document through
 * setDocument and redraws the rows. Layout names are resolved lazily from a layout service, whose
 * fetch result returns through onLayoutsUpdated. Subclasses own document storage, saving and the
 * client action.
 */
package ch.ls.si.view.document.edit.document;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.Layout;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.service.LayoutService;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.exception.LayoutNotSetException;
import ch.ls.si.model.service.CatalogService;
import ch.ls.si.model.service.SILayoutService;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.EditDocumentClientFragment;
import ch.ls.si.view.document.edit.freetexts.FreeTextsListFragment;
import ch.ls.si.view.document.edit.layout.EditDocumentLayoutOverviewFragment;
import ch.ls.si.view.document.edit.overview.PaymentOverviewFragment;
import ch.ls.si.view.document.edit.position.PositionsListFragment;
import ch.ls.si.view.document.edit.texts.EditDocumentDocumentTextsListFragment;
import ch.ls.si.view.document.edit.texts.content.EditDocumentDocumentTextSimpleInlineEditFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the delegate for the catalog, unit type and layout services. Every catalog callback is
 * an empty override, so only unit type and layout results affect this screen.
 */
public abstract class EditDocumentFragment extends EditorFragment implements View.OnClickListener, CatalogService.CatalogServicable, UnitTypeService.UnitTypeServicable, LayoutService.LayoutServicable
{
    /**
     * Names the flow id in both the arguments bundle and the saved state. Because it is private,
     * only setupArgs, onCreate and onSaveInstanceState read or write it.
     */
    private static final String KEY_PROCESS_ID = "KEY_PROCESS_ID";
    /**
     * Protected so subclasses can read the serialized document back from the arguments or the
     * saved state under the same name.
     */
    protected static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    /**
     * Nullable because findViewById returns null when the inflated layout lacks the id, and every
     * setText on these views is guarded.
     */
    @Nullable
    protected TextView txtCustomerValue;
    @Nullable
    private TextView txtLayoutValue;
    @Nullable
    private TextView txtFreetextValue;
    @Nullable
    private TextView txtPositionsValue;
    @Nullable
    private ArrayList<UnitType> mUnitTypes;
    /**
     * Zero means unset: setupArgs rejects zero, and Bundle.getInt yields zero for a missing key.
     */
    private int mFlowId;
    @Nullable
    private UnitTypeService mUnitTypeService;
    @Nullable
    private LayoutService mLayoutService;
    /**
     * Set true just before a layout fetch starts and false when layouts arrive or an error is
     * reported. It is only stored here and exposed through isRunning().
     */
    private boolean mIsRunning;
    @Nullable
    protected TextView txtContentValue;

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Clears any progress indicator left visible when the fragment comes back to the
        // foreground.
        showProgress(false);
    }

    /**
     * Supplies the document currently being edited. refreshUI, onSaveInstanceState and the click
     * handlers dereference it directly, so it must not be null once the view exists.
     */
    public abstract SIDocument getDocument();
    @Override
    public void onError(final @NonNull ResponseInfo resApi, final @Nullable String result) {
        super.onError(resApi, result);
        // Clears the running flag and progress so a failed layout fetch does not leave the spinner
        // showing.
        isRunning(false);
        showProgress(false);
    }

    @Override
    public void onLayoutsUpdated(List<Layout> layouts) {
        // Lets the document resolve its layout against the fetched list before redrawing, so the
        // following refreshUI can read the layout name.
        getDocument().updateLayout(layouts);
        isRunning(false);
        showProgress(false);
        refreshUI();
    }

    /**
     * Resolves the layout label in three outcomes. A layout known only by its id takes its name
     * from the list the service holds. No layout on the document, or a layout that list lacks,
     * leaves the name null and shows the pending title. An empty service list shows an empty
     * string. A service with no layouts yet starts a fetch, and onLayoutsUpdated calls this method
     * again. The isAdded check keeps getString from running after the fragment is detached.
     */
    protected void refreshUI() {
        if (isAdded()) {
            SIDocument document = getDocument();
            setupClientValue(document);
            String layoutName = null;
            try {
                // A layout that is not set at all falls into the empty catch, leaving layoutName
                // null.
                layoutName = document.getLayout().getName();
            } catch (LayoutNotSetException e) {
            } catch (Layout.LayoutException e) {
                try {
                    // Retries resolution against the service's cached list before falling back to
                    // a network fetch.
                    document.updateLayout(getLayoutService().getLayouts());
                    layoutName = document.getLayout().name;
                    if (getLayoutService().getLayouts().size() == 0) {
                        layoutName = "";
                    }
                } catch (LayoutNotSetException e1) {
                    // The flag is set before the fetch starts, so it is already true when the
                    // asynchronous result arrives.
                    isRunning(true);
                    getLayoutService().startRequestFetchLayouts();
                }
            }
            if (layoutName == null) {
                layoutName = getString(R.string.edit_document_screen_pending_title);
            }

            if (null != txtLayoutValue) {
                txtLayoutValue.setText(layoutName);
            }

            // Counts are shown as plain numbers, for example three positions shows "3".
            refreshContentValue();

            if (null != txtPositionsValue) {
                txtPositionsValue.setText(String.valueOf(document.getPositions().size()));
            }

            if (null != txtFreetextValue) {
                txtFreetextValue.setText(String.valueOf(document.getFreetexts().size()));
            }
        }
    }

    /**
     * Shows the document date as the content summary. Text rejected by StringHandler.isGoodString
     * is replaced by the pending title.
     */
    protected void refreshContentValue() {
        String content = getDocument().getDateAsText();
        if (false == StringHandler.isGoodString(content)) {
            content = getString(R.string.edit_document_screen_pending_title);
        }

        if (null != txtContentValue) {
            txtContentValue.setText(content);
        }

    }

    /**
     * Shows "select a customer" when no client is set. That text, like a real client name, still
     * passes through the isGoodString check. A client whose name fails that check shows the
     * pending title instead.
     */
    protected void setupClientValue(SIDocument document) {
        String text;
        try {
            text = document.getClient().getName();
        } catch (ClientNotSetException e) {
            text = getString(R.string.edit_document_screen_select_a_customer);
        }
        if (false == StringHandler.isGoodString(text)) {
            text = getString(R.string.edit_document_screen_pending_title);
        }

        if (null != txtCustomerValue) {
            txtCustomerValue.setText(text);
        }
    }


    /**
     * The setter and the getter of the running flag share one overloaded name.
     */
    protected final void isRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    protected final boolean isRunning() {
        return mIsRunning;
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        // Builds the progress dialog through SIDialogMaker for the hosting activity.
        return SIDialogMaker.cretate().getDialog(getActivity());
    }


    /**
     * Both inputs are checked before any Bundle is built, so a rejected call leaves the target
     * fragment's arguments untouched. The argument sl is the new instance that the subclass
     * factory is preparing.
     */
    protected static void setupArgs(final SIDocument document, final int flowId, final EditDocumentFragment sl) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (null == document) {
            throw new WrongFragmentArgumentsException("document must be set");
        }
        if (0 == flowId) {
            throw new FlowIdNotSetException("flow id must be set");
        }

        final Bundle args = new Bundle();
        args.putInt(KEY_PROCESS_ID, flowId);
        args.putSerializable(KEY_DOCUMENT, document);
        sl.setArguments(args);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds and fills the views only after super has run, once the inflated view exists.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save action appears only while the base editor reports edit mode.
        if (isInEditMode()) {
            inflater.inflate(R.menu.save, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_document_edit_inline, container, false);
    }

    /**
     * Binds the summary views and routes every wrapper row to onClick. The free-text ids are used
     * as spelled in the layout.
     */
    protected void setupUI(final View view) {
        txtCustomerValue = (TextView) view.findViewById(R.id.txtCustomerValue);
        txtLayoutValue = (TextView) view.findViewById(R.id.txtLayoutValue);
        txtContentValue = (TextView) view.findViewById(R.id.txtContentValue);
        txtFreetextValue = (TextView) view.findViewById(R.id.txtFreetetValue);
        txtPositionsValue = (TextView) view.findViewById(R.id.txtPositionsValue);

        view.findViewById(R.id.llCustomerWrapper).setOnClickListener(this);
        view.findViewById(R.id.llLayoutWrapper).setOnClickListener(this);
        view.findViewById(R.id.llContentWrapper).setOnClickListener(this);
        view.findViewById(R.id.llPositionsWrapper).setOnClickListener(this);
        view.findViewById(R.id.llTextsWrapper).setOnClickListener(this);
        view.findViewById(R.id.llFreetetWrapper).setOnClickListener(this);

        // Fills the rows the first time the view exists, which also triggers a layout lookup or
        // fetch if needed.
        refreshUI();
    }

    @Override
    public String getActionBarTitle() {
        return getDocument().getTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result;
        // Save starts the subclass request and still passes the item to super. Both branches
        // return the result from super.
        if (id == R.id.action_save) {
            onSaveActionClicked();
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onSaveActionClicked() {
        startRequestSave();
    }

    protected abstract void startRequestSave();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as setupArgs, so onCreate reads a recreated fragment's state the same
        // way it reads the arguments.
        outState.putInt(KEY_PROCESS_ID, mFlowId);
        outState.putSerializable(KEY_DOCUMENT, getDocument());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first creation takes the flow id from the arguments, which requires setupArgs to
        // have run. A recreation takes it from the saved state.
        if (null == savedInstanceState) {
            mFlowId = getArguments().getInt(KEY_PROCESS_ID);
        } else {
            mFlowId = savedInstanceState.getInt(KEY_PROCESS_ID);
        }

        // Requests unit types while none are held. The result arrives in onUnitTypesFetched.
        if (null == mUnitTypes) {
            final UnitTypeService service = getUnitTypeService();
            service.requestUnitTypes();
        }

        // Subscribes the receiver below so that changes made in sub-editors are reflected on this
        // screen.
        addEventReciever(new EditCatalogFragmentEventReceiver());
    }


    /**
     * Catalog results are ignored. These overrides exist only to satisfy the delegate interface.
     */
    @Override
    public void onFullCatalogFetched(Catalog item) {
        // no op
    }

    @Override
    public void onCatalogsListFetched(ArrayList<Catalog> items) {
        // no op
    }

    @Override
    public void onDefaultCatalogFetched(@NonNull Catalog catalog) {
        // no op
    }

    @Override
    public void onCatalogCreated(Catalog item) {
        // no op
    }

    @Override
    public void onCatalogUpdated(Catalog item) {
        // no op
    }

    @Override
    public void onNextBatchFetched(ResponseList<Catalog> items) {
        // no op
    }

    @Override
    public void onNewListFetched(ResponseList<Catalog> items) {
        // no op
    }

    @Override
    public void onCatalogDeleted(Catalog item) {
        // no op
    }

    /**
     * Created lazily with this fragment as delegate. Later calls reuse the same instance.
     */
    public UnitTypeService getUnitTypeService() {
        if (null == mUnitTypeService) {
            mUnitTypeService = UnitTypeService.createForDelegate(this);
        }
        return mUnitTypeService;
    }

    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {
        mUnitTypes = items;
    }

    public LayoutService getLayoutService() {
        if (null == mLayoutService) {
            // The SI-specific implementation is used, exposed only as LayoutService.
            mLayoutService = SILayoutService.createForDelagate(this);
        }
        return mLayoutService;
    }


    /**
     * Each handler ignores events from other flows by comparing flow ids. A matching event swaps
     * in the event's document and redraws through refreshUI(SIDocument).
     */
    private class EditCatalogFragmentEventReceiver {

        @Subscribe
        public void onEventFreeTextListChanged(final FreeTextsListFragment.EventFreeTextListChanged e) {
            if (e.getFlowId() == getFlowId()) {
                refreshUI(e.getDocument());
            }
        }

        @Subscribe
        public void onEventPaymentChanged(final PaymentOverviewFragment.EventPaymentChanged e) {
            if (e.getFlowId() == getFlowId()) {
                // The payment event carries its document as an invoice.
                refreshUI(e.getInvoice());
            }
        }

        @Subscribe
        public void onEventDocumentTextChanged(final EditDocumentDocumentTextSimpleInlineEditFragment.EventDocumentTextChanged e) {
            if (e.getFlowId() == getFlowId()) {
                refreshUI(e.getDocument());
            }
        }

        @Subscribe
        public void onEventDocumentTextxListChanged(final EditDocumentDocumentTextsListFragment.EventDocumentTextxListChanged e) {
            if (e.getFlowId() == getFlowId()) {
                refreshUI(e.getDocument());
            }
        }


        @Subscribe
        public void onEventPositionListChanged(final PositionsListFragment.EventPositionListChanged e) {
            if (e.getFlowId() == getFlowId()) {
                refreshUI(e.getDocument());
            }
        }

        /**
         * Two methods share this name. The subscriber dispatches by parameter type, so this one
         * handles content changes and the next one handles layout changes.
         */
        @Subscribe
        public void onEventLayoutChanged(final EditDocumentContentFragment.EventContentChanged e) {
            if (e.getFlowId() == getFlowId()) {
                refreshUI(e.getDocument());
            }
        }
        @Subscribe
        public void onEventLayoutChanged(final EditDocumentLayoutOverviewFragment.EventLayoutChanged e) {
            if (e.getFlowId() == getFlowId()) {
                refreshUI(e.getDocument());
            }
        }

        @Subscribe
        public void onEventDescriptionChanged(final EditDocumentClientFragment.EventDocumentClientChanged e) {
            if (e.getFlowId() == getFlowId()) {
                refreshUI(e.getDocument());
            }
        }
    }


    /**
     * Takes a snapshot of the flow id and document when it is constructed. Being an inner class,
     * it needs a fragment instance and passes that fragment as the event source.
     */
    public class EventDocumentModified extends EventBase {
        private final int flowId;
        private final SIDocument document;

        public EventDocumentModified() {
            super(EditDocumentFragment.this);
            this.flowId = EditDocumentFragment.this.getFlowId();
            this.document = EditDocumentFragment.this.getDocument();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    protected void refreshUI(SIDocument document) {
        // Stores the incoming document first, so the refresh reads it through getDocument.
        setDocument(document);
        refreshUI();

    }

    protected abstract void setDocument(SIDocument document);

    public int getFlowId() {
        return mFlowId;
    }

    @Override
    public void onClick(View v) {
        // Taps that UIHandler reports as a double click are dropped, so a second sub-editor does
        // not open.
        if (UIHandler.isDoubleClick() == false) {
            int id = v.getId();
            if (id == R.id.llCustomerWrapper) {
                onClientClicked();
            } else if (id == R.id.llTextsWrapper) {
                onTextWrapperClicked();
            } else if (id == R.id.llLayoutWrapper) {
                try {
                    // Each sub-editor receives the current document and this flow id, which is how
                    // its change events find their way back to the receiver. Argument failures are
                    // reported to Analytics instead of thrown, and no screen opens.
                    addFragment(EditDocumentLayoutOverviewFragment.newInstance(getDocument(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else if (id == R.id.llContentWrapper) {
                try {
                    addFragment(EditDocumentContentFragment.newInstance(getDocument(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else if (id == R.id.llPositionsWrapper) {
                try {
                    addFragment(PositionsListFragment.newInstance(getDocument(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else if (id == R.id.llFreetetWrapper) {
                try {
                    addFragment(FreeTextsListFragment.newInstance(getDocument(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            }
        }
    }

    protected void onTextWrapperClicked() {
        try {
            // Opens inline editing for the document's text with STANDARD status. It is protected
            // so subclasses can route this row elsewhere.
            addFragment(EditDocumentDocumentTextSimpleInlineEditFragment.newInstance(getDocument(), getDocument().getTextByStatus(DocumentText.Status.STANDARD), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Subclasses decide what tapping the customer row opens.
     */
    protected abstract void onClientClicked();
}
