/*
 * Event pairing a changed SIAddress with an integer flow id and the sender. Both values are final,
 * set once and read through getters.
 */
package ch.ls.si.controller.events;

import ch.ls.core.events.EventBase;
import ch.ls.si.model.SIAddress;

public class EventClientAddressChanged extends EventBase{

    private final int flowId;
    private final SIAddress address;

    public EventClientAddressChanged(Object sender, SIAddress address, int flowId) {
        super(sender);
        this.flowId = flowId;
        this.address = address;
    }

    public int getFlowId() {
        return flowId;
    }

    public SIAddress getAddress() {
        return address;
    }
}
