/*
 * Event that carries a DynamicSpeed value in a public field together with the object that posted
 * it.
 */
package ch.ls.core.events;

import ch.ls.core.model.DynamicSpeed;

public class EventPostConfigSpeedUpdated extends EventBase {
    public DynamicSpeed dynamicSpeed;

    public EventPostConfigSpeedUpdated(Object sender, DynamicSpeed dynamicSpeed) {
        super(sender);
        this.dynamicSpeed = dynamicSpeed;
    }
}
