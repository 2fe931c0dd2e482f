/*
 * Event with an optional Searchable entity. The sender-only constructor leaves entity null, and
 * the other constructor sets it.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.core.model.helpers.Searchable;

public class EventOverviewUpdated extends EventBase{
    public Searchable entity ;

    public EventOverviewUpdated(Object sender, Searchable entity) {
        super(sender);

        this.entity = entity;
    }

    public EventOverviewUpdated(Object sender) {
        super(sender);
    }

}
