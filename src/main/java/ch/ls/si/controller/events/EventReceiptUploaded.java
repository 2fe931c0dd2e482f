/*
 * Event that carries the uploaded receipt's SIDocument along with its sender, which the
 * constructor passes to EventBase.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventReceiptUploaded extends EventBase{


    private final SIDocument document;

    public EventReceiptUploaded(Object sender, SIDocument document) {
        super(sender);
        this.document = document;
    }

    public SIDocument getDocument() {
        return document;
    }
}
