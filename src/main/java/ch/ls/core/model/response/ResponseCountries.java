/*
 * List response whose items are Country objects, next to the inherited paging fields.
 */
package ch.ls.core.model.response;

import ch.ls.core.model.Country;

import java.util.List;

public class ResponseCountries extends ResponseListBase {

    public List<Country> items;
}
