/*
 * Gives empty bodies for all eight ClientServicable events, so a listener subclass overrides only
 * the events it needs.
 */
package ch.ls.si.model.service.client;

import ch.ls.core.model.response.ResponseList;
import ch.ls.si.model.Client;

import java.util.ArrayList;

/**
 * Stays abstract because the methods inherited through ContextEnabled, including the onError that
 * ClientService calls, are left to subclasses.
 */
public abstract class ClientServiceCallback implements ClientService.ClientServicable {

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {

    }

    @Override
    public void onClientUploaded(Client client) {

    }

    @Override
    public void onClientFetched(Client client) {

    }

    @Override
    public void onClientCreated(Client cli) {

    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cus) {

    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {

    }

    @Override
    public void onClientDeleted(Client client) {

    }
}
