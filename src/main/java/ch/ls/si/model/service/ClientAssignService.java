package ch.ls.si.model.service;

/**
 * Adds no behaviour of its own. Instances come from createForDelegate with the delegate already
 * registered.
 */
public class ClientAssignService extends AssignService {


    /**
     * Creates an instance of the {@link ClientAssignService}
     * @param delegate the delegate to be used as communication protocol
     * @return the new service with the delegate registered as callback
     */
    public static ClientAssignService createForDelegate(AssignServiceable delegate) {
        ClientAssignService cas = new ClientAssignService();
        cas.addCallback(delegate);
        return cas;
    }
}
