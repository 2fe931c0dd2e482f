/*
 * Holds four lists of document summaries: invoices, offers, receipts and confirmations, each
 * possibly null after parsing. afterParse must run once the lists are filled so that every entry
 * resolves its status from its name. Invoices with an unknown name are reported to Analytics and
 * dropped. The getters replace a null list with a new empty one and store it, so callers always
 * get a list they can add to; getMax compares the four sizes through those getters.
 */
package ch.ls.si.model.summary;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.si.config.Analytics;
import ch.ls.si.utilities.exceptions.NoSuchEnumKeyException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccountSummary implements Serializable {

    private static final String TAG = AccountSummary.class.getSimpleName();

    @Nullable
    public List<InvoiceSummary> invoice;
    @Nullable
    public List<OfferSummary> offer;
    @Nullable
    public List<ReciptSummary> receipt;
    @Nullable
    public List<ConfirmationSummary> confirmation;

    public AccountSummary() {
    }

    public void afterParse() {
        if (this.invoice != null) {
            // Failing invoices are collected first and removed after the loop, because removing
            // from a list during a for-each over it would throw ConcurrentModificationException.
            Set<InvoiceSummary> invoicesWithError = new HashSet<>();
            for (InvoiceSummary invoiceSummary : this.invoice) {
                try {
                    invoiceSummary.afterParse();
                } catch (NoSuchEnumKeyException e) {
                    Analytics.reportException(e);
                    invoicesWithError.add(invoiceSummary);
                }
            }
            // removeAll compares by equals, which neither InvoiceSummary nor Summary overrides, so
            // only the exact failing objects are removed.
            this.invoice.removeAll(invoicesWithError);
        }
        // Offer, receipt and confirmation lookups return null for an unknown name instead of
        // throwing, so those entries stay in their lists with no status.
        if (this.offer != null) {
            for (OfferSummary offerSummary : this.offer) {
                offerSummary.afterParse();
            }
        }
        if (this.receipt != null) {
            for (ReciptSummary reciptSummary : this.receipt) {
                reciptSummary.afterParse();
            }
        }
        if (this.confirmation != null) {
            for (ConfirmationSummary confirmationSummary : this.confirmation) {
                confirmationSummary.afterParse();
            }
        }
    }

    @NonNull
    public List<InvoiceSummary> getInvoice() {
        if (this.invoice == null) {

            this.invoice = new ArrayList<>();
        }
        return this.invoice;
    }

    @NonNull
    public List<OfferSummary> getOffer() {
        if (this.offer == null) {

            this.offer = new ArrayList<>();
        }
        return this.offer;
    }

    @NonNull
    public List<ReciptSummary> getReceipt() {
        if (this.receipt == null) {

            this.receipt = new ArrayList<>();
        }
        return this.receipt;
    }

    @NonNull
    public List<ConfirmationSummary> getConfirmation() {
        if (this.confirmation == null) {

            this.confirmation = new ArrayList<>();
        }
        return this.confirmation;
    }

    /**
     * Example: 3 invoices, 5 offers, a null receipt list and 2 confirmations give 5. As a side
     * effect, the null receipt list is replaced by an empty one.
     */
    public int getMax() {
        int max = this.getInvoice().size();
        if (this.getOffer().size() > max)
            max = this.getOffer().size();
        if (this.getReceipt().size() > max)
            max = this.getReceipt().size();
        if (this.getConfirmation().size() > max)
            max = this.getConfirmation().size();
        return max;
    }

}
