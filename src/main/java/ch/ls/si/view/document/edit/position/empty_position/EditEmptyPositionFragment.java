/*
 * Edits one position of a document on an inline form and passes changes back to the rest of the
 * app. Document, position and flow id arrive through the arguments bundle built by setupArgs and
 * survive recreation through the saved state. Tapping a row first copies the typed values into the
 * position, then opens a sub-fragment for that row's option. That sub-fragment posts an event
 * carrying the edited position, and the inner receiver keeps only events whose flow id matches
 * this one. Saving or going back copies the fields into the position once more and calls the
 * subclass hook notifyValuesChanged.
 */
package ch.ls.si.view.document.edit.position.empty_position;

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
import android.widget.EditText;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventPositionChanged;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.EditTextHandler;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.ScreenNotReadyException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFormatException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.position.empty_position.content.DiscountHeaderOptionFragment;
import ch.ls.si.view.document.edit.position.empty_position.content.EditDocumentPositionDescriptionTextEditFragment;
import ch.ls.si.view.document.edit.position.empty_position.content.EditDocumentPositionTypeOptionFragment;
import ch.ls.si.view.document.edit.position.empty_position.content.EditDocumentPositionUnitOptionFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public abstract class EditEmptyPositionFragment extends EditorFragment implements UnitTypeService.UnitTypeServicable, View.OnClickListener {

    /**
     * Bundle keys shared by the arguments, onSaveInstanceState and onCreate; the three places must
     * use the same key for each value.
     */
    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private static final String KEY_UNIT_TYPE = "KEY_UNIT_TYPE";
    private static final String KEY_UNIT_TYPES_LIST = "KEY_UNIT_TYPES_LIST";
    private static final String TAG = EditEmptyPositionFragment.class.getSimpleName();

    /**
     * Rejects a null document, position or fragment, and a flow id of 0, before anything is
     * stored, so a fragment built here always has all three arguments.
     */
    protected static void setupArgs(SIDocument document, Position position, EditEmptyPositionFragment fragment, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {

        if (document == null || position == null || fragment == null)
            throw new WrongFragmentArgumentsException("fragment must have all the necessary arguments");

        // 0 is the value getInt returns for a missing key, so it cannot serve as a real flow id;
        // the receiver compares event flow ids against this value.
        if (flowId == 0)
            throw new FlowIdNotSetException("flow id must be set");

        Bundle args = new Bundle();
        args.putSerializable(KEY_DOCUMENT, document);
        args.putSerializable(KEY_POSITION, position);
        args.putInt(KEY_FLOW_ID, flowId);

        fragment.setArguments(args);
    }

    /**
     * Unit types offered in the unit picker and used to pick a unit when the type changes; empty
     * until the service delivers them.
     */
    protected @Nullable ArrayList<UnitType> mUnitTypes;
    /**
     * Restored from the saved state so that a recreated fragment does not request the unit types
     * again.
     */
    protected boolean mUnitTypesFetched;
    private SIDocument mSIDocument;
    private Position mPosition;
    @Nullable
    private TextView txtDescriptionValue;
    @Nullable
    protected EditText etNameValue;
    @Nullable
    protected EditText etArticleNumberValue;
    @Nullable
    protected EditText etCostValue;
    @Nullable
    protected EditText etAmountValue;
    @Nullable
    private TextView txtUnitValue;
    @Nullable
    protected EditText etVatInPercentValue;
    @Nullable
    private TextView txtDiscountValue;
    @Nullable
    private TextView txtTypeValue;
    private int mFlowId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_edit_position_inline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        // When the types are already known the edit texts are enabled at once; otherwise the
        // service is asked and this fragment gets onUnitTypesFetched as its delegate.
        if (mUnitTypesFetched) {
            UIHandler.enableAllEditTexts(getView());
        } else {
            UnitTypeService.createForDelegate(this).requestUnitTypes();
        }
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    /**
     * Every view lookup may return null when the layout lacks a field, so each field is
     * null-checked wherever it is used.
     */
    protected void setupUI(View view) {

        txtTypeValue = (TextView) view.findViewById(R.id.txtTypeValue);
        txtDescriptionValue = (TextView) view.findViewById(R.id.txtDescriptionValue);
        txtUnitValue = (TextView) view.findViewById(R.id.txtUnitValue);
        txtDiscountValue = (TextView) view.findViewById(R.id.txtDiscountValue);

        // The four wrapper rows all route to onClick, which tells them apart by view id.
        view.findViewById(R.id.llTypeWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDescriptionWrapper).setOnClickListener(this);
        view.findViewById(R.id.llUnitWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDiscountWrapper).setOnClickListener(this);

        etNameValue = (EditText) view.findViewById(R.id.etNameValue);
        if (etNameValue != null) {
            etNameValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the name field validates it, and returning to it clears any error
                    // marker left by an earlier validation.
                    if (!hasFocus)
                        validateNameField();
                    else
                        EditTextHandler.setNormal(etNameValue);
                }
            });
        }


        etArticleNumberValue = (EditText) view.findViewById(R.id.etArticleNumberValue);
        etCostValue = (EditText) view.findViewById(R.id.etCostValue);
        etAmountValue = (EditText) view.findViewById(R.id.etAmountValue);
        etVatInPercentValue = (EditText) view.findViewById(R.id.etVatInPercentValue);

        // Fills the fields from the position at the end, after all fields have been looked up.
        refreshUI();

    }

    /**
     * An empty name only marks the field as an error and leaves the position's stored name
     * unchanged; any other text is written to the position at once.
     */
    private void validateNameField() {

        if (etNameValue == null)
            return;

        if (StringHandler.isEmptyString(etNameValue.getText().toString()))
            EditTextHandler.setError(etNameValue, R.string.edit_empty_position_name_empty_error);
        else {
            EditTextHandler.setNormal(etNameValue);
            getPosition().setName(etNameValue.getText().toString());
        }
    }

    /**
     * Overwrites every edit text with the position's values, so any text not yet copied by
     * saveValues is lost.
     */
    protected void refreshUI() {
        Position position = getPosition();
        refreshTextViews();
        if (etNameValue != null)             etNameValue.setText(position.getName());
        if (etArticleNumberValue != null)    etArticleNumberValue.setText(position.getNumber());
        if (etCostValue != null)             etCostValue.setText(position.getCostAsText());
        if (etAmountValue != null)           etAmountValue.setText(position.getAmountAsText());
        if (etVatInPercentValue != null)     etVatInPercentValue.setText(position.getVatAsText());
    }

    protected void refreshTextViews() {
        Position position = getPosition();
        if (txtTypeValue != null) {

            try {
                // A position without a type throws TypeNotSetException, and the type row then
                // shows an empty text.
                txtTypeValue.setText(position.getType().getTitle());
            } catch (TypeNotSetException e) {
                txtTypeValue.setText("");
            }
        }

        if (txtDescriptionValue != null) txtDescriptionValue.setText(position.getDescription());
        if (txtUnitValue != null) txtUnitValue.setText(position.getUnitAsText());
        if (txtDiscountValue != null) txtDiscountValue.setText(position.getDiscountAsText(getActivity()));
    }

    /**
     * KEY_UNIT_TYPE holds the unit type list and KEY_UNIT_TYPES_LIST holds the fetched flag;
     * onCreate reads them with the same pairing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putSerializable(KEY_POSITION, mPosition);
        outState.putSerializable(KEY_UNIT_TYPE, mUnitTypes);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        outState.putBoolean(KEY_UNIT_TYPES_LIST, mUnitTypesFetched);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state takes priority over the arguments, because it holds the position with the
        // user's edits and the fetched unit types.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mPosition = (Position) savedInstanceState.getSerializable(KEY_POSITION);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
            mUnitTypes =  (ArrayList<UnitType>) savedInstanceState.getSerializable(KEY_UNIT_TYPE);
            mUnitTypesFetched = savedInstanceState.getBoolean(KEY_UNIT_TYPES_LIST);
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            mPosition = (Position) getArguments().getSerializable(KEY_POSITION);
            // A fresh instance starts with an empty list and the flag cleared, so onViewCreated
            // requests the unit types.
            mUnitTypes = new ArrayList<UnitType>();
            mUnitTypesFetched = false;
        }

        // The receiver's @Subscribe methods handle the results posted by the option sub-fragments
        // and by EventPositionChanged.
        addEventReciever(new EditEmptyPositionFragmentEventReciever());
    }

    @Override
    public String getActionBarTitle() {
        return getPosition().getAsText(getActivity());
    }

    protected SIDocument getDocument() {
        return mSIDocument;
    }


    /**
     * Creates an empty Position on first use when none is set, so callers always get a non-null
     * position.
     */
    protected @NonNull Position getPosition() {

        if (mPosition == null)
            mPosition = new Position();

        return mPosition;
    }

    @Override
    public void onClick(View v) {

        // Copies the typed values into the position before it is handed to a sub-fragment, so the
        // sub-fragment starts from the current input.
        saveValues();

        int id = v.getId();
        if (id == R.id.llTypeWrapper) {
            try {
                addFragment(EditDocumentPositionTypeOptionFragment.newInstance(getPosition(), getFlowId()));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
                return;
            } catch (FlowIdNotSetException e) {
                Analytics.reportException(e);
                return;
            }

        } else if (id == R.id.llDescriptionWrapper) {
            try {
                addFragment(EditDocumentPositionDescriptionTextEditFragment.newInstance(getPosition(), getFlowId()));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
                return;
            } catch (FlowIdNotSetException e) {
                Analytics.reportException(e);
                return;
            }

        } else if (id == R.id.llUnitWrapper) {
            try {
                // The unit picker also receives the unit type list; ScreenNotReadyException from
                // it shows a toast that the unit types are not ready yet.
                addFragment(EditDocumentPositionUnitOptionFragment.newInstance(getPosition(), mUnitTypes, getFlowId()));
            } catch (ScreenNotReadyException e) {
                showToast(R.string.notification_unit_types_not_ready);
                return;
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
                return;
            } catch (FlowIdNotSetException e) {
                Analytics.reportException(e);
                return;
            }

        } else if (id == R.id.llDiscountWrapper) {
            try {
                addFragment(DiscountHeaderOptionFragment.newInstance(getPosition(), getFlowId()));
            } catch (WrongFragmentArgumentsException e) {
                Analytics.reportException(e);
                return;
            } catch (FlowIdNotSetException e) {
                Analytics.reportException(e);
                return;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item appears only in edit mode; refreshUI(Position) and the subclass switch
        // edit mode on and call invalidateOptionsMenu to rebuild the menu.
        if (isInEditMode())
            inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        // Saves, announces the change, then leaves the screen; a field flagged by saveValues does
        // not stop the notification or the pop.
        if (item.getItemId() == R.id.action_save) {
            saveValues();
            notifyValuesChanged();
            popBackStack();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public boolean onBackPressed() {
        // Going back saves and notifies in the same way as the save item before the default back
        // handling runs.
        saveValues();
        notifyValuesChanged();
        return super.onBackPressed();
    }

    protected abstract void notifyValuesChanged();

    /**
     * Name and article number are copied as typed, while cost, amount and VAT are parsed by the
     * position. A WrongFormatException marks only that field as an error, and the remaining fields
     * are still saved.
     */
    protected final void saveValues() {
        Position position = getPosition();

        if (etNameValue != null) position.setName(etNameValue.getText().toString());
        if (etArticleNumberValue != null) position.setArticleNumber(etArticleNumberValue.getText().toString());

        if (etCostValue != null) {
            try {
                position.setCost(etCostValue.getText().toString());
                EditTextHandler.setNormal(etCostValue);
            } catch (WrongFormatException e) {
                EditTextHandler.setError(etCostValue, R.string.notification_wrong_format_of_cost);
            }
        }

        if (etAmountValue != null) {
            try {
                position.setAmount(etAmountValue.getText().toString());
                EditTextHandler.setNormal(etAmountValue);
            } catch (WrongFormatException e) {
                EditTextHandler.setError(etAmountValue, R.string.notification_wrong_format_of_amount);
            }
        }

        if (etVatInPercentValue != null) {
            try {
                position.setVat(etVatInPercentValue.getText().toString());
                EditTextHandler.setNormal(etVatInPercentValue);
            } catch (WrongFormatException e) {
                EditTextHandler.setError(etVatInPercentValue, R.string.notification_wrong_format_of_vat);
            }
        }
    }

    /**
     * Left empty here, so the base class ignores fetched unit types unless a subclass overrides
     * this.
     */
    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {}

    /**
     * Each handler acts only when the event's flow id equals this fragment's, so results from
     * another editing flow are ignored.
     */
    private class EditEmptyPositionFragmentEventReciever {

        @Subscribe
        public void onEventPositionDiscountSelected (DiscountHeaderOptionFragment.EventPositionDiscountSelected event) {
            if (event.getFlowId() == getFlowId())
                refreshUI(event.getPosition());
        }

        @Subscribe
        public void onEventPositionUnitSelected (EditDocumentPositionUnitOptionFragment.EventPositionUnitSelected event) {
            if (event.getFlowId() == getFlowId())
                refreshUI(event.getPosition());
        }

        @Subscribe
        public void onEventPositionDescriptionChanged(EditDocumentPositionDescriptionTextEditFragment.EventPositionDescriptionChanged event) {
            if (event.getFlowId() == getFlowId())
                refreshUI(event.getPosition());
        }

        /**
         * After a type change the position takes the first unit type in the list whose type
         * matches the new one. If none matches, the unit type set on the position is kept.
         */
        @Subscribe
        public void onEventTypeSelected(EditDocumentPositionTypeOptionFragment.EventTypeSelected event) {
            if (event.getFlowId() == getFlowId()) {
                try {
                    Position position = event.getPosition();
                    Merchandise.Type newType = position.getType();

                    if (mUnitTypes != null) {
                        for(UnitType ut : mUnitTypes) {
                            if (newType == ut.getType()) {
                                position.setUnitType(ut);
                                break;
                            }
                        }
                    }

                    refreshUI(position);
                } catch (TypeNotSetException e) {
                    Analytics.reportException(e);
                }
            }
        }

        /**
         * Matches the incoming position to the current one with equals and adopts the incoming
         * object. It then clears a unit that is missing or belongs to another type and picks the
         * first matching unit type. Unlike the other handlers, this one refreshes without
         * switching on edit mode.
         */
        @Subscribe
        public void onEventPositionChanged(EventPositionChanged event) {
            if (event.position.equals(mPosition)) {
                mPosition = event.position;
                try {
                    Merchandise.Type newType = mPosition.getType();
                    UnitType utType = mPosition.getUnitType();
                    // the unit no longer fits the type: pick the first unit of the new type
                    if (utType == null || newType != utType.getType()) {
                        mPosition.setUnitType(null);

                        if (mUnitTypes != null) {
                            for(UnitType ut : mUnitTypes) {
                                if (newType == ut.getType()) {
                                    mPosition.setUnitType(ut);
                                    break;
                                }
                            }
                        }
                    }

                    refreshUI();
                } catch (TypeNotSetException e) {
                    Analytics.reportException(e);
                }
            }

        }
    }



    /**
     * Adopts a position returned by a sub-fragment, redraws the form and turns on edit mode so
     * that the save item shows.
     */
    private void refreshUI(Position position) {
        mPosition = position;
        refreshUI();
        isInEditMode(true);
        invalidateOptionsMenu();
    }

    /**
     * The flow id read from the arguments or the saved state; the event handlers and the
     * sub-fragments opened from onClick all use it.
     */
    public int getFlowId() {
        return mFlowId;
    }

}
