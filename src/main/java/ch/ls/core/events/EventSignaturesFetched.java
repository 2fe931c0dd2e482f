/*
 * Event with no payload beyond the sender; its type alone is the signal.
 */
package ch.ls.core.events;

public class EventSignaturesFetched extends EventBase {

    public EventSignaturesFetched(Object sender) {
        super(sender);
    }
}
