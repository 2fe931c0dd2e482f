/*
 * Concrete editor for an existing position: it enables the edit texts as soon as the view exists
 * and turns on edit mode when the user types. When the unit types arrive it stores them and swaps
 * the position's unit type for the fetched one with the same id. Saving or going back posts an
 * EventPositionUpdated carrying the document, the position and the flow id.
 */
package ch.ls.si.view.document.edit.position.empty_position;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ch.ls.core.events.EventBase;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.UnitType;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

public class UpdateEmptyPositionFragment extends EditEmptyPositionFragment implements TextWatcher {


    /**
     * Repeats the null and flow id checks that setupArgs also makes, then lets setupArgs fill the
     * arguments bundle.
     */
    public static UpdateEmptyPositionFragment newInstance(SIDocument document, Position position, int flowId)  throws WrongFragmentArgumentsException, FlowIdNotSetException {

        if (document == null || position == null)
            throw new WrongFragmentArgumentsException("must pass bundle");

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must not be 0");
        }

        UpdateEmptyPositionFragment f = new UpdateEmptyPositionFragment();
        setupArgs(document, position, f, flowId);

        return f;
    }

    /**
     * The watchers are added after super.setupUI has already filled the fields through refreshUI,
     * so the initial text does not count as a user edit.
     */
    @Override
    protected void setupUI(View view) {
        super.setupUI(view);
        if (etNameValue != null)            etNameValue.addTextChangedListener(this);
        if (etArticleNumberValue != null)   etArticleNumberValue.addTextChangedListener(this);
        if (etCostValue != null)            etCostValue.addTextChangedListener(this);
        if (etAmountValue != null)          etAmountValue.addTextChangedListener(this);
        if (etVatInPercentValue != null)    etVatInPercentValue.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the first change turns on edit mode and rebuilds the menu to show the save item;
        // later keystrokes skip both calls.
        if (!isInEditMode()) {
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Replaces the position's unit type with the fetched object that has the same id, so the
     * position refers to an item of the new list. Only the text views are refreshed, which leaves
     * the typed field contents as they are.
     */
    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {
        mUnitTypes = items;
        mUnitTypesFetched = true;

        Position p = getPosition();
        if (p.getUnitType() != null) {
            for(UnitType item : items) {
                if (item.getId() == p.getUnitType().getId()) {
                    p.setUnitType(item);
                    break;
                }
            }
        }

        refreshTextViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables the edit texts whether or not the unit types have been fetched yet.
        UIHandler.enableAllEditTexts(getView());
    }

    @Override
    protected void notifyValuesChanged() {
        // The event reads the document, position and flow id when it is constructed, so it carries
        // the values saveValues has just written.
        SimpleBus.getBus().post(new EventPositionUpdated());
    }

    /**
     * Inner class, so each event is built from the fragment that posts it and passes that fragment
     * to EventBase.
     */
    public class EventPositionUpdated extends EventBase {
        private final SIDocument document;
        private final Position position;
        private final int flowId;

        public EventPositionUpdated() {
            super(UpdateEmptyPositionFragment.this);
            this.document = UpdateEmptyPositionFragment.this.getDocument();
            this.position = UpdateEmptyPositionFragment.this.getPosition();
            this.flowId = UpdateEmptyPositionFragment.this.getFlowId();
        }

        public int getFlowId() {
            return flowId;
        }

        public Position getPosition() {
            return position;
        }
    }
}
