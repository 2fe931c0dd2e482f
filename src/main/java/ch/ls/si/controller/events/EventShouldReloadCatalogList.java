/*
 * Event asking listeners to reload a catalog list, with the related Catalog held in a public final
 * field.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Catalog;

public class EventShouldReloadCatalogList extends EventBase {
    public final Catalog catalog;

    public EventShouldReloadCatalogList(Object sender, Catalog catalog) {
        super(sender);
        this.catalog = catalog;
    }
}
