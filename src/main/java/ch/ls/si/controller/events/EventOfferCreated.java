/*
 * Event carrying a newly created offer SIDocument in a private final field, alongside the sender.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIDocument;

public class EventOfferCreated extends EventBase{

    private final SIDocument offer;

    public EventOfferCreated(Object sender, SIDocument offer) {
        super(sender);

        this.offer = offer;
    }
}
