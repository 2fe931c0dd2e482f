/*
 * Event whose sender must be a Parent. It carries the changed Unit cost in a public, reassignable
 * field.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.core.model.helpers.Parent;
import ch.ls.si.model.Unit;

public class EventParentChanged extends EventBase  {

    public Unit cost;

    public EventParentChanged(Parent sender, Unit cost) {
        super(sender);
        this.cost = cost;
    }
}
