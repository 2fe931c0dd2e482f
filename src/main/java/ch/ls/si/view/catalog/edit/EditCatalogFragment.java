/*
 * Base screen for editing one catalog entry. setupArgs packs the catalog and a nonzero flow id
 * into the arguments, and onCreate restores them from those arguments or from saved state;
 * refreshUI then renders the catalog into the fields. Text fields are checked when they lose
 * focus. Tapping a wrapper row first copies field input into the catalog with saveInputValues,
 * then opens a sub-editor that carries the same catalog and flow id. Sub-editors post bus events,
 * which the inner receiver filters by flow id before re-rendering with the returned catalog. Unit
 * types are requested on create and can supply a default product unit, and subclasses perform the
 * actual save in startRequestSave.
 */
package ch.ls.si.view.catalog.edit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventShouldReloadCatalogList;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.CatalogService;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.EditTextHandler;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.ScreenNotReadyException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The catalog service callbacks are empty here, so nothing in this class reacts to fetch, create,
 * update or delete results. The unit type callback is the only service result it uses.
 */
public abstract class EditCatalogFragment extends EditorFragment implements View.OnClickListener, 
        CatalogService.CatalogServicable, UnitTypeService.UnitTypeServicable {
    
    /**
     * The same key is used in the argument bundle written by setupArgs and in the saved-state
     * bundle, so onCreate reads both sources the same way.
     */
    private static final String KEY_PROCESS_ID
            = "KEY_PROCESS_ID";
    private static final String KEY_CATALOG
            = "KEY_CATALOG";

    private CatalogService mService;
    
    private UnitTypeService mUnitTypeService;

    private EditText etArticleNumberValue;
    private EditText etNameValue;
    private EditText etCategoryValue;
    private EditText etCostunitValue;
    private EditText etVatInPercentValue;

    /**
     * Set by refreshUI when the catalog has no unit and the unit types have not arrived yet. It
     * tells onUnitTypesFetched to apply a product unit once the list is loaded.
     */
    private boolean updateUnits;

    private TextView txtDescriptionValue;
    private TextView txtNotesValue;
    private TextView txtUnitValue;
    private TextView txtCostTypeValue;

    private Catalog mCatalog;
    /**
     * Stays null until onUnitTypesFetched runs. It is handed to the unit picker, which may refuse
     * to open while it is missing.
     */
    private ArrayList<UnitType> mUnitTypes;
    /**
     * Identifies this editing flow. Sub-editor events carry it back, and the receiver ignores
     * events whose flow id differs, so two open editors do not update each other.
     */
    private int mFlowId;

    /**
     * Validates before building the bundle, so the fragment never gets a null catalog or a flow id
     * of 0. Bundle.getInt returns 0 for a missing key, so 0 could not be told apart from an absent
     * id.
     */
    protected static void setupArgs(int flowId, Catalog catalog, EditCatalogFragment res)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (catalog == null) {
            throw new WrongFragmentArgumentsException("some params are not passed");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_CATALOG, catalog);
        b.putInt(KEY_PROCESS_ID, flowId);
        res.setArguments(b);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so the inflated view already exists when fields are bound and filled.
        setupUI(view);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
            final MenuInflater inflater) {
        // The save action is offered only in edit mode, and onOptionsItemSelected handles its
        // click.
        if (isInEditMode()) {
            inflater.inflate(R.menu.save, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_catalog_edit_inline, container, false);
    }

    /**
     * Binds every field and attaches focus and click listeners, then fills them from the catalog.
     * A missing catalog is reported to analytics instead of crashing view creation, which leaves
     * the fields empty.
     */
    protected void setupUI(View view) {

        etArticleNumberValue = (EditText) view.findViewById(R.id.etArticleNumberValue);
        // Each focus listener calls the onFocusChanged hook first, then runs that field's own
        // check if it has one.
        etArticleNumberValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged();
                onEditArticleNumberStateChanged(hasFocus);
            }
        });

        etNameValue = (EditText) view.findViewById(R.id.etNameValue);
        etNameValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged();
                onEditNameStateChanged(hasFocus);
            }
        });

        etCategoryValue = (EditText) view.findViewById(R.id.etCategoryValue);
        etCategoryValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged();
            }
        });

        etCostunitValue = (EditText) view.findViewById(R.id.etCostunitValue);
        etCostunitValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged();
            }
        });

        etVatInPercentValue = (EditText) view.findViewById(R.id.etVatInPercentValue);
        etVatInPercentValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged();
                onEditVatStateChanged(hasFocus);
            }
        });

        // Wrapper rows are handled by onClick, which opens the matching sub-editor.
        view.findViewById(R.id.llDescriptionWrapper).setOnClickListener(this);
        txtDescriptionValue = (TextView) view.findViewById(R.id.txtDescriptionValue);

        view.findViewById(R.id.llUnitWrapper).setOnClickListener(this);
        txtUnitValue = (TextView) view.findViewById(R.id.txtUnitValue);

        view.findViewById(R.id.llNotesWrapper).setOnClickListener(this);
        txtUnitValue = (TextView) view.findViewById(R.id.txtUnitValue);

        view.findViewById(R.id.llCostTypeWrapper).setOnClickListener(this);
        txtCostTypeValue = (TextView) view.findViewById(R.id.txtCostTypeValue);

        view.findViewById(R.id.llNotesWrapper).setOnClickListener(this);
        txtNotesValue = (TextView) view.findViewById(R.id.txtNotesValue);

        try {
            refreshUI();
        } catch (EditCatalogException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * On losing focus, an empty name is marked as an error. On gaining focus, the error look is
     * cleared so the user does not see a stale error while typing.
     */
    private void onEditNameStateChanged(boolean hasFocus) {
        if (!hasFocus) {
            setupNameErrorIfNecessary();
        } else {
            EditTextHandler.setNormal(etNameValue);
        }
    }

    private void setupNameErrorIfNecessary() {
        UIHandler.setupErrorIfNecessary(etNameValue,
                UIHandler.CheckType.NOT_EMPTY);
    }

    private void onEditVatStateChanged(boolean hasFocus) {
        if (!hasFocus) {
            // Marks the field as an error when its text fails the FLOAT_VALUE check.
            // saveInputValues parses this text separately when saving.
            UIHandler.setupErrorIfNecessary(etVatInPercentValue, UIHandler.CheckType.FLOAT_VALUE);
        } else {
            EditTextHandler.setNormal(etVatInPercentValue);
        }
    }

    private void onEditArticleNumberStateChanged(boolean hasFocus) {
        if (!hasFocus) {
            UIHandler.setupErrorIfNecessary(etArticleNumberValue, UIHandler.CheckType.NOT_EMPTY);
        } else {
            EditTextHandler.setNormal(etArticleNumberValue);
        }
    }

    /**
     * Empty hook for subclasses. It runs on every focus change of the five edit texts, before any
     * field check.
     */
    protected void onFocusChanged() {

    }

    /**
     * Replaces the catalog without re-rendering; a later refreshUI shows it.
     */
    public void setCatalog(Catalog client) {
        mCatalog = client;
    }

    /**
     * Reads the catalog through getCatalog, which throws EditCatalogException when none is set,
     * before any view is touched. Fields are overwritten with the catalog's values, so text typed
     * but not yet saved is lost here.
     */
    protected void refreshUI() throws EditCatalogException {
        Catalog client = getCatalog();

        etArticleNumberValue.setText(client.getNumber());
        etNameValue.setText(client.getName());
        txtDescriptionValue.setText(client.getDescription());

        // preselect a product unit if none is set; otherwise wait for the unit types to load
        if (client.getUnitName().length() == 0) {
            // Every PRODUCTS entry calls setUnit in turn, so the last one in the list wins. For
            // example, a list with two PRODUCTS types ends with the second as the unit.
            if (mUnitTypes != null) {
                for (UnitType nextUnitType : mUnitTypes) {
                    if (nextUnitType.getType() == Merchandise.Type.PRODUCTS) {
                        client.setUnit(nextUnitType);
                        mCatalog = client;
                    }
                }
            } else {
                // Deferred: onUnitTypesFetched applies the unit and updates the label once the
                // request finishes.
                updateUnits = true;
            }
        }
        txtUnitValue.setText(client.getUnitName());

        // The cost type name is resolved with the activity as context.
        txtCostTypeValue.setText(client.getCostTypeName(getActivity()));
        etCategoryValue.setText(client.getCategory());
        etCostunitValue.setText(client.getCostUnitAsText());
        etVatInPercentValue.setText(client.getVatAsText());
        txtNotesValue.setText(client.getNotes());
    }

    /**
     * Copies number, name and category as typed. Cost unit and VAT are parsed by Catalog setters
     * that throw CatalogException on bad format; then a toast is shown and the field is cleared.
     * The method does not throw for these errors, so callers go on as if the input were accepted.
     */
    protected void saveInputValues() throws EditCatalogException {
        Catalog catalog = getCatalog();

        catalog.setNumber(etArticleNumberValue.getText().toString());
        catalog.setName(etNameValue.getText().toString());
        catalog.setCategory(etCategoryValue.getText().toString());

        try {
            catalog.setCostUnit(etCostunitValue.getText().toString());
        } catch (Catalog.CatalogException e) {
            showToast(R.string.notification_wrong_format_of_cost_unit);
            etCostunitValue.setText("");
        }

        try {
            catalog.setVat(etVatInPercentValue.getText().toString());
        } catch (Catalog.CatalogException e) {
            showToast(R.string.notification_wrong_format_of_vat_unit);
            etVatInPercentValue.setText("");
        }
    }

    /**
     * Called by onSaveActionClicked only after the name check passes and saveInputValues has
     * written the input into the catalog.
     */
    protected abstract void startRequestSave();

    @Override
    public String getActionBarTitle() {
        String s = "";
        try {
            s = getCatalog().getName();
        } catch (EditCatalogException e) {
        }
        return s;
    }

    /**
     * The name is the only field required here: if StringHandler treats it as empty, the error is
     * shown and nothing is saved. Other fields are checked only on focus loss, and bad number
     * formats are handled inside saveInputValues.
     */
    public void onSaveActionClicked() throws EditCatalogException {

        // check bl requirements
        boolean allowSave = true;
        // name
        if (StringHandler.isEmptyString(etNameValue.getText().toString())) {
            setupNameErrorIfNecessary();
            allowSave = false;
        }

        if (allowSave) {
            // modify data
            saveInputValues();
            // start request
            startRequestSave();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int i = item.getItemId();
        boolean onOptionsItemSelected;
        // After the save attempt the item is still passed to super, and super's result is returned
        // in both branches.
        if (i == R.id.action_save) {
            try {
                onSaveActionClicked();
            } catch (EditCatalogException e) {
                Analytics.reportException(e);
            }
            onOptionsItemSelected = super.onOptionsItemSelected(item);
        } else {
            onOptionsItemSelected = super.onOptionsItemSelected(item);
        }
        return onOptionsItemSelected;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving the flow id and the current catalog lets onCreate restore them after recreation,
        // so edits already merged into the catalog survive instead of reverting to the original
        // arguments.
        outState.putInt(KEY_PROCESS_ID, mFlowId);
        outState.putSerializable(KEY_CATALOG, mCatalog);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance reads the arguments that setupArgs wrote; a recreated one reads what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            mFlowId = getArguments().getInt(KEY_PROCESS_ID);
            mCatalog = (Catalog) getArguments().getSerializable(KEY_CATALOG);
        } else {
            mFlowId = savedInstanceState.getInt(KEY_PROCESS_ID);
            mCatalog = (Catalog) savedInstanceState.getSerializable(KEY_CATALOG);
        }

        // preload unit types:
        if (mUnitTypes == null) {
            UnitTypeService unitTypeService = getUnitTypeService();
            unitTypeService.requestUnitTypes();
        }

        // The receiver gets the sub-editor events and re-renders when their flow id matches.
        addEventReciever(new EditCatalogFragmentEventReciever());
    }

    /**
     * Created lazily with this fragment as delegate, so results come back through the callbacks
     * below.
     */
    public CatalogService getService() {
        if (mService == null) {
            mService = CatalogService.createForDelegate(this);
        }
        return mService;
    }

    @Override
    public void onFullCatalogFetched(Catalog catalog) {

    }

    @Override
    public void onCatalogsListFetched(ArrayList<Catalog> items) {

    }

    @Override
    public void onDefaultCatalogFetched(@NonNull Catalog catalog) {

    }

    @Override
    public void onCatalogCreated(Catalog catalog) {
    }

    /**
     * Posts a list-reload event and then EventCatalogEdited. getCatalog is evaluated first, so a
     * missing catalog throws before either event is posted.
     */
    protected void notifyCatalogListChanged() throws EditCatalogException {
        getBus().post(new EventShouldReloadCatalogList(this, getCatalog()));
        getBus().post(new EventCatalogEdited());
    }

    @Override
    public void onCatalogUpdated(Catalog catalog) {
        
    }

    @Override
    public void onNextBatchFetched(ResponseList<Catalog> catalogs) {

    }

    @Override
    public void onNewListFetched(ResponseList<Catalog> catalogs) {

    }

    @Override
    public final void onCatalogDeleted(Catalog catalog) {

    }

    /**
     * Created lazily on first use, which is onCreate's preload request.
     */
    public UnitTypeService getUnitTypeService() {
        if (mUnitTypeService == null) {
            mUnitTypeService = UnitTypeService.createForDelegate(this);
        }
        return mUnitTypeService;
    }

    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {
        // The list is kept even when no unit is pending, so the unit picker can use it. As in
        // refreshUI, the last PRODUCTS entry wins, and the label is updated only when a catalog is
        // present.
        mUnitTypes = items;
        if (updateUnits) {
            for (UnitType nextUnitType : mUnitTypes) {
                if (nextUnitType.getType() == Merchandise.Type.PRODUCTS) {
                    if (mCatalog != null) {
                        mCatalog.setUnit(nextUnitType);
                        txtUnitValue.setText(mCatalog.getUnitName());
                    }
                }
            }
        }
    }

    /**
     * Takes the flow id and catalog when it is built. If no catalog is set, the exception is
     * reported and getCatalog returns null to subscribers.
     */
    public class EventCatalogEdited extends EventBase {

        private final int flowId = EditCatalogFragment.this.getFlowId();
        private Catalog catalog;

        public EventCatalogEdited() {
            super(EditCatalogFragment.this);
            try {
                catalog = EditCatalogFragment.this.getCatalog();
            } catch (EditCatalogException e) {
                Analytics.reportException(e);
            }
        }

        public int getFlowId() {
            return flowId;
        }

        public Catalog getCatalog() {
            return catalog;
        }
    }

    public class EditCatalogException extends BaseException {

        public EditCatalogException(String message) {
            super(message);
        }
    }

    /**
     * Every handler drops events from other flows, then replaces mCatalog with the event's catalog
     * and re-renders the fields.
     */
    private class EditCatalogFragmentEventReciever {

        @Subscribe
        public void onEventNotesChanged(EditCatalogNotesTextEditFragment.EventNotesChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getCatalog());
            }
        }

        @Subscribe
        public void onEventDescriptionChanged(EditCatalogDescriptionTextEditFragment.EventDescriptionChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getCatalog());
            }
        }

        @Subscribe
        public void onEventUnitTypeChanged(EditCatalogUnitTypeOptionFragment.EventUnitTypeChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getCatalog());
            }
        }

        @Subscribe
        public void onEventCostTypeChanged(EditCatalogCostTypeOptionFragment.EventCostTypeChanged event) {
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getCatalog());
            }
        }
    }

    /**
     * Replaces the held catalog before re-rendering, so later saves and sub-editors work on the
     * returned copy. Errors are reported, not thrown.
     */
    private void refreshUI(Catalog catalog) {
        mCatalog = catalog;
        try {
            refreshUI();
        } catch (EditCatalogException e) {
            Analytics.reportException(e);
        }
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Throws instead of returning null, so every caller must handle a missing catalog explicitly.
     */
    @NonNull
    public Catalog getCatalog() throws EditCatalogException {
        if (mCatalog == null) {
            throw new EditCatalogException("catalog is not set");
        }
        return mCatalog;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so a single tap opens at most one sub-editor.
        if (UIHandler.isDoubleClick()) {
            return;
        }
        try {
            final int i = v.getId();
            if (i == R.id.llDescriptionWrapper) {
                try {
                    // Typed values are stored before opening, because the returning event triggers
                    // refreshUI, which would overwrite the fields with the catalog's older values.
                    saveInputValues();
                    addFragment(
                            EditCatalogDescriptionTextEditFragment.newInstance(getCatalog(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }

            } else if (i == R.id.llNotesWrapper) {

                try {
                    saveInputValues();
                    addFragment(
                            EditCatalogNotesTextEditFragment.newInstance(getCatalog(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }

            } else if (i == R.id.llCostTypeWrapper) {
                try {
                    saveInputValues();
                    addFragment(
                            EditCatalogCostTypeOptionFragment.newInstance(getCatalog(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }

            } else if (i == R.id.llUnitWrapper) {
                try {
                    saveInputValues();
                    // The picker receives the fetched unit types, which may still be null. When it
                    // throws ScreenNotReadyException, a toast asks the user to wait for them to
                    // download.
                    addFragment(
                            EditCatalogUnitTypeOptionFragment.newInstance(getCatalog(), mUnitTypes, getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                } catch (ScreenNotReadyException e) {
                    showToast(R.string.notification_wait_for_unit_types_to_download);
                }

            }
        } catch (EditCatalogException e) {
            Analytics.reportException(e);
        }
    }
}
