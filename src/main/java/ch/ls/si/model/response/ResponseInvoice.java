/*
 * Document response whose item is a NonrecurringInvoice, which getItem returns typed as
 * SIDocument.
 */
package ch.ls.si.model.response;

import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;

public class ResponseInvoice extends ResponseDocument {

    public NonrecurringInvoice item;

    @Override
    public SIDocument getItem() {
        return item;
    }

}
