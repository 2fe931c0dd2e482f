package ch.ls.si.model.response;

import ch.ls.core.api.response.APIResponse;
import ch.ls.si.model.CostUnit;

/**
 * API response after requesting a single cost unit.
 */
public class ResponseCostUnit extends APIResponse {

    /**
     * Stays null when the response has no "item" key.
     */
    public CostUnit item;

}
