/*
 * Event carrying a newly created receipt SIDocument in a private final field, alongside the
 * sender.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventReceiptCreated extends EventBase{

    private final SIDocument receipt;

    public EventReceiptCreated(Object sender, SIDocument receipt) {
        super(sender);

        this.receipt = receipt;
    }
}
