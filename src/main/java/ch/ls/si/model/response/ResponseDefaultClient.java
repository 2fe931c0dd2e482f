/*
 * Response that carries client default values as public fields: a number string, client type,
 * gender, country and language.
 */
package ch.ls.si.model.response;

import ch.ls.core.api.response.APIResponse;
import ch.ls.core.model.Language;
import ch.ls.si.model.Client;
import ch.ls.si.model.SICountry;
import ch.ls.si.model.enums.Gender;

/**
 * {@link ch.ls.core.api.response.APIResponse} for client defaults.
 */
public class ResponseDefaultClient extends APIResponse {

    public String number;

    public Client.ClientType type;

    public Gender gender;

    public SICountry country;

    public Language language;


}
