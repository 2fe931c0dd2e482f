/*
 * Gives the ClientService base SI request builders; the constructor is private, so instances come
 * only from create().
 */
package ch.ls.si.model.service;

import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.service.client.ClientService;

public class SIClientService extends ClientService {
    @Override
    protected SIRequestBuilder getRequestBuilder() {
        return SIRequestBuilder.create();
    }

    private SIClientService() {
    }

    public static ClientService create() {return new SIClientService();}
}
