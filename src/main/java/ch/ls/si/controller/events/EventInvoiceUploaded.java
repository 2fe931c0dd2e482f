/*
 * Event for an uploaded SIDocument plus its sender. The document is held in a private final field
 * and read only through getDocument.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventInvoiceUploaded extends EventBase {
    private final SIDocument document;

    public EventInvoiceUploaded(Object sender, SIDocument document) {
        super(sender);
        this.document = document;
    }

    public SIDocument getDocument(){
        return this.document;
    }
}
