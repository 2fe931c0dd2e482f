/*
 * Event built on EventBase with its sender. It carries the Assign that changed in a public,
 * reassignable field.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Assign;

public class EventAssignChanged extends EventBase {

    public Assign assign;

    public EventAssignChanged(Object sender, Assign assign) {
        super(sender);
        this.assign = assign;
    }

}
