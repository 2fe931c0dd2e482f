/*
 * Event built on EventBase with its sender. It carries the changed EmailConfig in a public field
 * declared below the constructor.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.EmailConfig;

public class EventEmailConfigChanged extends EventBase {
    public EventEmailConfigChanged(Object sender, EmailConfig config) {
        super(sender);
        this.config = config;
    }

    public EmailConfig config;
}
