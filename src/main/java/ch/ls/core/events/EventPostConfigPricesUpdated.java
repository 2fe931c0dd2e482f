/*
 * Event that carries a PostConfig in a public field together with the object that posted it.
 */
package ch.ls.core.events;

import ch.ls.core.model.PostConfig;

public class EventPostConfigPricesUpdated extends EventBase {
    public PostConfig postConfig;

    public EventPostConfigPricesUpdated(Object sender, PostConfig postConfig) {
        super(sender);
        this.postConfig = postConfig;
    }
}
