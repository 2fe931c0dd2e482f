/*
 * Event with no payload that passes null as its sender, so listeners cannot tell which object
 * posted it.
 */
package ch.ls.core.events;

public class EventRefreshActionBar extends EventBase {
    public EventRefreshActionBar() {
        super(null);
    }
}
