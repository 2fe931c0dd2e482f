/*
 * Event type that carries only the sender passed to EventBase.
 */
package ch.ls.si.view.accounts.event;

import ch.ls.core.events.EventBase;

public class EventUserChanged extends EventBase {

    public EventUserChanged(Object sender) {
        super(sender);
    }
}
