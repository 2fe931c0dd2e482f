/*
 * Document response with a Receipt item, which getItem returns typed as SIDocument.
 */
package ch.ls.si.model.response;

import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIDocument;

public class ResponseRecipt extends ResponseDocument {

    public Receipt item;

    @Override
    public SIDocument getItem() {
        return item;
    }
}
