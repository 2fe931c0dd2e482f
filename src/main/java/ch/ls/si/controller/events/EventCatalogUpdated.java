/*
 * Event carrying an updated Catalog with its sender. It has the same shape as EventCatalogChanged,
 * but Otto dispatches the two separately by type.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Catalog;

public class EventCatalogUpdated extends EventBase {

    public Catalog catalog;

    public EventCatalogUpdated(Object sender, Catalog catalog) {
        super(sender);
        this.catalog = catalog;
    }
}
