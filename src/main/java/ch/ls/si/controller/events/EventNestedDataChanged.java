package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;

import java.io.Serializable;

/**
 * This event should be used when we want to inform that data was changed on a level that does not keep
 * real register of data.
 * the parent should pass this event to it's parent as well allowing for an optional refresh in upper levels.
 */
public class EventNestedDataChanged extends EventBase {

    /**
     * Both payloads are typed only as Serializable, so receivers must check the concrete type. The
     * parent is kept so each level can pass the event upward.
     */
    public Serializable parent;
    public Serializable nested;

    public EventNestedDataChanged(Object sender, Serializable parent, Serializable nested){
        super(sender);
        this.parent = parent;
        this.nested = nested;
    }
}
