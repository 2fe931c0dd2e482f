/*
 * Event reporting an uploaded Client along with a session id, both final. getClient returns the
 * client, annotated NonNull just as the constructor parameter is.
 */
package ch.ls.si.controller.events;

import android.support.annotation.NonNull;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Client;

public class EventClientUploaded extends EventBase {
    private final Client client;
    private final int sessionId;

    public EventClientUploaded(Object sender, @NonNull Client client, int sessionId) {
        super(sender);
        this.client = client;
        this.sessionId = sessionId;
    }

    @NonNull
    public Client getClient(){
        return this.client;
    }
}
