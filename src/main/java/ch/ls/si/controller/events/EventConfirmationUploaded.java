/*
 * Event for an uploaded SIDocument. The document is a public final field and is also returned by
 * getDocument, so both give the same object.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventConfirmationUploaded extends EventBase {

    public final SIDocument document;

    public EventConfirmationUploaded(Object sender, SIDocument document) {
        super(sender);
        this.document = document;
    }

    public SIDocument getDocument(){
        return this.document;
    }
}
