/*
 * Event that carries a PostConfig plus a flag; the two-argument constructor leaves
 * skipRefreshPrices at its default false, and only the three-argument form can set it true.
 */
package ch.ls.core.events;

import ch.ls.core.model.PostConfig;

public class EventPostConfigChanged extends EventBase {
    public PostConfig config;
    public boolean skipRefreshPrices;

    public EventPostConfigChanged(Object sender, PostConfig config) {
        super(sender);
        this.config = config;
    }

    public EventPostConfigChanged(Object sender, PostConfig config, boolean skipRefreshPrices) {
        super(sender);
        this.config = config;
        this.skipRefreshPrices = skipRefreshPrices;
    }
}
