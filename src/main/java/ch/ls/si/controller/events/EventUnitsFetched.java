package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;

/**
 * This class represents the Event triggered after the Units have been fetched.
 */
public class EventUnitsFetched extends EventBase {
    /**
     * This constructor creates a simple Event with the passed sender.
     *
     * @param sender The sender of the Event.
     */
    public EventUnitsFetched(Object sender) {
        // Carries nothing beyond the sender; receiving the event is the whole signal that fetching
        // finished.
        super(sender);
    }
}
