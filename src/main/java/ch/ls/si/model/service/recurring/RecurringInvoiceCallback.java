/*
 * Gives empty bodies for the service's listener methods except onError, so a listener subclass
 * overrides only the events it needs. Being abstract, it leaves onError and anything inherited
 * from ContextEnabled to subclasses.
 */
package ch.ls.si.model.service.recurring;

import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.model.RecurringInvoice;

/**
 * This RecurringInvoiceCallback class implements empty body
 * methods for the callback methods defined in
 * {@link RecurringInvoiceService.RecurringInvoiceServiceCallback}, except onError.
 */
public abstract class RecurringInvoiceCallback implements RecurringInvoiceService.RecurringInvoiceServiceCallback {

    /**
     * Ignored by default: the full-document and listing requests forward their cancellations here
     * with the ResponseInfo.
     */
    @Override
    public void onCancelled(ResponseInfo error) {

    }

    @Override
    public void onResultRefreshListItems(ResponseList<RecurringInvoice> items) {

    }

    @Override
    public void onDefaultRecurringInvoiceFetched(RecurringInvoice invoice) {

    }

    @Override
    public void onRecurringInvoiceAdded(APIResponse response) {

    }

    @Override
    public void onFullRecurringInvoiceFetched(RecurringInvoice recurringInvoice) {

    }

    @Override
    public void onRecurringInvoiceUpdated(APIResponse response) {

    }

    @Override
    public void onResultRequestMoreItems(ResponseList<RecurringInvoice> cus) {

    }
}
