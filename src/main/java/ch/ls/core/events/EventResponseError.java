/*
 * Event for an error with an optional APIResponse; the one-argument constructor leaves response
 * null, so listeners must check it before use.
 */
package ch.ls.core.events;

import ch.ls.core.api.response.APIResponse;

public class EventResponseError extends EventBase {

    public APIResponse response;

    public EventResponseError(Object sender, APIResponse response) {
        super(sender);
        this.response = response;
    }

    public EventResponseError(Object sender) {
        super(sender);
    }
}
