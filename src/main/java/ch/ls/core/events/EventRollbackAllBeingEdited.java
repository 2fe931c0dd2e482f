/*
 * Event with no payload beyond the object passed in as sender.
 */
package ch.ls.core.events;

public class EventRollbackAllBeingEdited extends EventBase {
    public EventRollbackAllBeingEdited(Object obj) {
        super(obj);
    }
}
