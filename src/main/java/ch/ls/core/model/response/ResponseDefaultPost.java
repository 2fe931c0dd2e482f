/*
 * Default post settings from the API: date, cost, credit, currency, color, duplex, the selected
 * speed and the list of available speeds.
 */
package ch.ls.core.model.response;

import ch.ls.core.api.response.APIResponse;
import ch.ls.core.model.Color;
import ch.ls.core.model.Currency;
import ch.ls.core.model.Duplex;
import ch.ls.core.model.DynamicSpeed;

import java.util.List;

import org.joda.time.LocalDate;

public class ResponseDefaultPost extends APIResponse {

    public LocalDate date;
    public float cost;
    public float credit;
    public Currency currency;
    public Color color;
    public Duplex duplex;
    public DynamicSpeed speed;
    /**
     * When ResponseDefaultPostDeserializer fills this object, speed is the same object as one of
     * these entries, found by id.
     */
    public List<DynamicSpeed> speeds;

}
