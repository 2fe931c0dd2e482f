/*
 * Event pairing a Parent with the Unit cost updated for it, plus the sender. Both are public final
 * fields set in the constructor.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.core.model.helpers.Parent;
import ch.ls.si.model.Unit;

public class EventCostUpdated extends EventBase {

    public final Parent parent;

    public final Unit cost;

    public EventCostUpdated(Object sender,Parent parent,Unit cost) {
        super(sender);
        this.parent = parent;
        this.cost = cost;
    }
}
