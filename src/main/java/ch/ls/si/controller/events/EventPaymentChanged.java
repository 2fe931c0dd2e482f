package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;

/**
 * Event with no payload; only the sender passed to EventBase is carried.
 */
public class EventPaymentChanged extends EventBase {
    public EventPaymentChanged(Object sender) {
        super(sender);
    }
}
