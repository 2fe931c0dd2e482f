/*
 * Event carrying either a message string or a string resource id; the one not given stays null or
 * 0, and the sender is always null.
 */
package ch.ls.core.events;

public class EventShowToast extends EventBase {
    public String message;
    public int messageRes;

    public EventShowToast(String message) {
        super(null);
        this.message = message;
    }

    public EventShowToast(int messageRes) {
        super(null);
        this.messageRes = messageRes;
    }
}
