/*
 * Event with a sender carrying an SIDocument. The constructor receives it as haveCLient and stores
 * it in the public field document.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventDocumentClientSelected extends EventBase {
    public SIDocument document;

    public EventDocumentClientSelected(Object sender, SIDocument haveCLient) {
        super(sender);

        this.document = haveCLient;
    }
}
