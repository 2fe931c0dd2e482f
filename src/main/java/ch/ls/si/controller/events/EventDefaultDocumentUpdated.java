/*
 * Event built on EventBase with its sender. It carries an updated SIDocument in a public,
 * reassignable field.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventDefaultDocumentUpdated extends EventBase {

    public SIDocument document;

    public EventDefaultDocumentUpdated(Object sender, SIDocument document) {
        super(sender);
        this.document = document;
    }
}
