/*
 * Event whose sender is typed as the ParentType itself; it carries no other payload.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.core.model.ParentType;

public class EventParentTypeChanged extends EventBase {
    public EventParentTypeChanged(ParentType sender) {
        super(sender);
    }
}
