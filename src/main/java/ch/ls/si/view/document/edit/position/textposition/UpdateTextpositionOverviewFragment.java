/*
 * Builds a text-position overview for an existing position, and on save posts an
 * EventShouldUpdateTextposition carrying the document and the edited position on the bus.
 * newInstance hands its arguments to the base class's setupArgs, which validates them and stores a
 * clone of the position. The base class calls savePosition when the save action is chosen, just
 * before popping the back stack.
 */
package ch.ls.si.view.document.edit.position.textposition;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

/**
 * Posts an event on save so that the edited text position gets updated.
 */
public class UpdateTextpositionOverviewFragment extends EditDocumentEditTextpositionOverviewFragment {


    public static UpdateTextpositionOverviewFragment newInstance(SIDocument document, Position position, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        UpdateTextpositionOverviewFragment fragment = new UpdateTextpositionOverviewFragment();

        // setupArgs throws on a null document or position, or on flow id 0, so an invalid fragment
        // is never returned.
        setupArgs(document, position, fragment, flowId);

        return fragment;
    }

    @Override
    protected void savePosition() {
        SIDocument document = getDocument();
        Position position = getPosition();

        // No event is posted without a position, so subscribers never get a null position from
        // here.
        if (position != null) {
            getBus().post(new EventShouldUpdateTextposition(this, document, position));
        }
    }

    /**
     * As a non-static inner class, each event also holds a reference to the posting fragment,
     * besides the sender given to EventBase.
     */
    public class EventShouldUpdateTextposition extends EventBase {
        public final SIDocument document;
        public final Position position;

        public EventShouldUpdateTextposition(Object sender, SIDocument document, Position position) {
            super(sender);
            this.document = document;
            this.position = position;
        }
    }
}
