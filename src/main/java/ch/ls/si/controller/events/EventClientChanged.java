/*
 * Event carrying a changed Client and an int session id. The sender and client are annotated
 * NonNull; both values are final and read through getters.
 */
package ch.ls.si.controller.events;

import android.support.annotation.NonNull;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.Client;

public class EventClientChanged extends EventBase {

    private final Client client;
    private final int sessionId;

    public EventClientChanged(@NonNull Object sender, @NonNull Client client, int sessionId) {
        super(sender);
        this.client = client;
        this.sessionId = sessionId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public Client getClient() {
        return client;
    }
}
