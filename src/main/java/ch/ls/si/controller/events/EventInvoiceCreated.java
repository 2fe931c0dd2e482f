/*
 * Event carrying a newly created invoice SIDocument in a private final field, alongside the
 * sender.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventInvoiceCreated extends EventBase{

    private final SIDocument invoice;

    public EventInvoiceCreated(Object sender, SIDocument invoice) {
        super(sender);

        this.invoice = invoice;
    }
}
