/*
 * Event with no payload beyond the sender; its type alone is the signal.
 */
package ch.ls.core.events;

public class EventDefaultPostConfigFetched extends EventBase {
    public EventDefaultPostConfigFetched(Object sender) {
        super(sender);
    }
}
