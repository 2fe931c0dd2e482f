/*
 * Event that carries a Layout in a public, reassignable field alongside the sending object.
 */
package ch.ls.core.events;

import ch.ls.core.model.Layout;

public class EventLayoutUpdated extends EventBase {
    public Layout layout;

    public EventLayoutUpdated(Object sender, Layout layout) {
        super(sender);
        this.layout = layout;
    }
}
