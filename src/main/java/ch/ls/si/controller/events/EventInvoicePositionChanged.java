/*
 * Event pairing an SIDocument with a changed Position. The document is stored in the public field
 * named address, and the position in position.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;

public class EventInvoicePositionChanged extends EventBase{

    public SIDocument address;
    public Position position;

    public EventInvoicePositionChanged(Object sender, SIDocument document, Position position) {
        super(sender);

        this.address = document;
        this.position = position;
    }

}
