/*
 * Event carrying a newly created confirmation SIDocument in a private final field, alongside the
 * sender passed to EventBase.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventConfirmationCreated extends EventBase{

    private final SIDocument confirmation;

    public EventConfirmationCreated(Object sender, SIDocument confirmation) {
        super(sender);

        this.confirmation = confirmation;
    }
}
