package ch.ls.si.model.response;

import ch.ls.core.model.response.ResponseListBase;
import ch.ls.si.model.Client;

import java.util.List;

/**
 * API response after requesting a list of clients.
 */
public class ResponseClients extends ResponseListBase {

    /**
     * Stays null when the response has no "items" key.
     */
    public List<Client> items;

}
