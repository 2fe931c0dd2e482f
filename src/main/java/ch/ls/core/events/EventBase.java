/*
 * Base for bus events, holding the object that posted each event in a public final field.
 */
package ch.ls.core.events;

import android.support.annotation.NonNull;

public class EventBase {
    public final Object sender;

    public EventBase(@NonNull Object sender) {
        this.sender = sender;
    }
}
