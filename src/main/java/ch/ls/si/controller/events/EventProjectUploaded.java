/*
 * Event with no payload; only the sender passed to EventBase is carried.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;

public class EventProjectUploaded extends EventBase{
    public EventProjectUploaded(Object sender) {
        super(sender);
    }
}
