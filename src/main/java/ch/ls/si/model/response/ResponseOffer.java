/*
 * Document response holding an Offer item, exposed through getItem as a SIDocument.
 */
package ch.ls.si.model.response;

import ch.ls.si.model.Offer;
import ch.ls.si.model.SIDocument;

public class ResponseOffer extends ResponseDocument {

    public Offer item;

    @Override
    public SIDocument getItem() {
        return item;
    }
}
