/*
 * Creates a new position from an empty template: newInstance stores a clone of the given position
 * as the fragment's arguments, and the fragment always reports edit mode. Each change of values
 * posts EventShouldAddPosition with the current document and position on the shared bus. When unit
 * types arrive it stores them, marks them fetched, gives the position the first unit type whose
 * type matches its own, then refreshes the UI and enables the edit texts.
 */
package ch.ls.si.view.document.edit.position.empty_position;

import ch.ls.core.events.EventBase;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.UnitType;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;

public class CreateEmptyPositionFragment extends EditEmptyPositionFragment {

    public static CreateEmptyPositionFragment newInstance(SIDocument sidocument, Position position, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        // Both the document and the position are required; a null in either throws before any
        // fragment is built.
        if (sidocument == null || position == null) {
            throw (new IllegalArgumentException("must pass bundle"));
        }
        CreateEmptyPositionFragment fragment = new CreateEmptyPositionFragment();
        // The fragment works on a clone of the given position rather than the caller's instance.
        setupArgs(sidocument, position.clone(), fragment, flowId );
        return fragment;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void notifyValuesChanged() {
        SIDocument invoice = getDocument();
        Position position = getPosition();
        SimpleBus.getBus().post(new EventShouldAddPosition(this, invoice, position));
    }

    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {

        mUnitTypes = items;

        mUnitTypesFetched = true;

        Position p = getPosition();

        // The first unit type with a matching type wins; when the position's type is unset the
        // exception is swallowed and no unit type is assigned.
        for (UnitType unitType : items) {
            try {
                if (p.getType() == unitType.getType()) {
                    p.setUnitType(unitType);
                    break;
                }
            } catch (TypeNotSetException e) {

            }
        }
        refreshUI();

        // Edit texts are enabled only after unit types are known and the UI has been refreshed
        // with them.
        UIHandler.enableAllEditTexts(getView());
    }


    public class EventShouldAddPosition extends EventBase {

        public final SIDocument document;
        public final Position position;

        public EventShouldAddPosition(Object sender, SIDocument sidocument, Position position) {
            super(sender);
            this.document = sidocument;
            this.position = position;
        }
    }
}
