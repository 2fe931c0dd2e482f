/*
 * Event built on EventBase with its sender. It carries a fetched Client in a public, reassignable
 * field.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Client;

public class EventClientFetched extends EventBase {

    public Client client;

    public EventClientFetched(Object sender, Client client) {
        super(sender);
        this.client = client;
    }
}
