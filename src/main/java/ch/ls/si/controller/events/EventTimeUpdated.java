/*
 * Event signalling an updated time; it carries only its sender.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;

public class EventTimeUpdated extends EventBase{

    public EventTimeUpdated(Object sender){
        super(sender);
    }
}
