/*
 * Event asking listeners to reload the list for one DocumentStatus, exposed as a public final
 * field beside the sender.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.core.model.helpers.DocumentStatus;

public class EventShouldReloadListForStatus extends EventBase {
    public final DocumentStatus status;

    public EventShouldReloadListForStatus(Object sender, DocumentStatus status) {
        super(sender);
        this.status = status;
    }
}
