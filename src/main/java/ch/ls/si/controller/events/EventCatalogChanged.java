/*
 * Event built on EventBase with its sender. It carries the changed Catalog in a public,
 * reassignable field.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Catalog;

public class EventCatalogChanged extends EventBase {
    public Catalog catalog;

    public EventCatalogChanged(Object sender, Catalog catalog) {
        super(sender);
        this.catalog = catalog;
    }
}
