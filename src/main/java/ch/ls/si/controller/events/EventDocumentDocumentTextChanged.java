/*
 * Event built on EventBase with its sender. It carries a changed DocumentText, received as dc, in
 * the public field documentText.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.DocumentText;

public class EventDocumentDocumentTextChanged extends EventBase {

    public DocumentText documentText;

    public EventDocumentDocumentTextChanged(Object sender,DocumentText dc) {
        super(sender);
        this.documentText = dc;
    }
}
