/*
 * Event that carries a list of Country objects, stored as passed and read through getCountrues,
 * alongside the sender from EventBase.
 */
package ch.ls.core.events;

import ch.ls.core.model.Country;

import java.util.List;

public class EventCountriesFetched extends EventBase {
    private final List<Country> countrues;

    public EventCountriesFetched(Object sender, List<Country> countries) {
        super(sender);
        this.countrues = countries;
    }

    public List<Country> getCountrues() {
        return countrues;
    }
}
