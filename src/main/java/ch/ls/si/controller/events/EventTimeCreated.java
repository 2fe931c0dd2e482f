/*
 * Event for a newly created Time, which also serves as the sender.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Time;

public class EventTimeCreated extends EventBase{

    public EventTimeCreated(Time time){
        super(time);
    }
}
