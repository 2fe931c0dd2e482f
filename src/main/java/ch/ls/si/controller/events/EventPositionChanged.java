/*
 * Event built on EventBase with its sender. It carries the changed Position in a public,
 * reassignable field.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Position;

public class EventPositionChanged extends EventBase {

    public Position position;

    public EventPositionChanged(Object sender, Position position) {
        super(sender);
        this.position = position;
    }
}
