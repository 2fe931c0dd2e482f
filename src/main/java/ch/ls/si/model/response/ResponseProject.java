package ch.ls.si.model.response;

import ch.ls.core.api.response.APIResponse;
import ch.ls.si.model.Project;

/**
 * API response after requesting a single project.
 */
public class ResponseProject extends APIResponse {

    /**
     * Stays null when the response has no "item" key.
     */
    public Project item;

}
