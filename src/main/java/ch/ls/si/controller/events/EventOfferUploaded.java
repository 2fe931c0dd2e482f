/*
 * Event for an uploaded SIDocument plus its sender. The document is private and final and is read
 * through getDocument.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventOfferUploaded extends EventBase {

    private final SIDocument document;

    public EventOfferUploaded(Object sender, SIDocument document) {
        super(sender);

        this.document = document;
    }

    public SIDocument getDocument(){
        return this.document;
    }
}
