/*
 * Event type that carries only the sender passed to EventBase.
 */
package ch.ls.si.view.accounts.event;

import ch.ls.core.events.EventBase;

public class EventUserRemoved extends EventBase {

    public EventUserRemoved(Object sender) {
        super(sender);
    }
}
