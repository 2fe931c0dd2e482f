/*
 * Models a recurring invoice: the inherited invoice fields plus a repeat frequency, an active or
 * inactive status and a cached next issue date. The next date is computed lazily by
 * Frequency.getNextDate from the invoice date and today. It is stored in a transient field and
 * cleared by setDate and setRecurringFrequency, so it is recomputed after either changes. Both
 * response constructors fill the object and mark it ACTIVE. List rows use the next date for the
 * left swipe subtitle and for sorting, and the frequency title for the right swipe subtitle.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Currency;
import ch.ls.core.model.Language;
import ch.ls.core.model.Layout;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.service.SignatureService;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.JodaHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.enums.DebitDirect;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.LSVPlus;
import ch.ls.si.model.enums.PayPal;
import ch.ls.si.model.enums.PostFinance;
import ch.ls.si.model.enums.SinglePage;
import ch.ls.si.model.response.PositionDefaults;
import ch.ls.si.model.service.recurring.resp_default.ResponseDefaultRecurringInvoice;
import ch.ls.si.model.service.recurring.resp_get.ResponseGetRecurringInvoice;
import ch.ls.si.model.service.recurring.response_piece.ResponsePiecePosition;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceTexts;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public final class RecurringInvoice extends ch.ls.si.model.Invoice implements Serializable {

    private static final String TAG = RecurringInvoice.class.getSimpleName();

    /**
     * Cache of the next issue date; null means not yet computed. Being transient, it is not
     * serialized, so after deserialization it is recomputed on first use.
     */
    @Nullable private transient LocalDate nextDate;
    /**
     * Stays null until set; while null, getRecurringFrequency throws, which blanks the right
     * subtitle, the next date and the sort key.
     */
    @Nullable private Frequency recurring_frequency;
    /**
     * Holds only values of this class's Status enum; getStatus throws while it is null.
     */
    @Nullable private Status status;

    @Override
    public CharSequence getSwipeLeftSubtitle(@Nullable Context context, @Nullable String searchFilter) {
        // The label is the localized next-date string followed by a colon, or empty when there is
        // no context.
        String title = context != null ? context.getString(R.string.recurring_invoice_next) + ":" : "";
        LocalDate next = null;
        // A missing frequency or invoice date leaves next null, which is later shown as a dash.
        try {
            next = getNextDate();
        } catch (ch.ls.si.model.RecurringInvoice.RecurringInvoiceException | SIDocument.SIDocumentException ignored) {
        }

        LocalDate due = null;
        try {
            due = getDueDate();
        } catch (SIDocument.SIDocumentException ignored) {
        }

        // A dash is shown when no next date exists or when the due date falls before it; otherwise
        // the cached date is formatted for display. The builder then bolds the part matching the
        // search filter.
        String nextAsText = next == null || (due != null && due.isBefore(next)) ?
                "-" : JodaHandler.getConvertForUI(nextDate);
        SpannableString subTitle = new BoldStringBuilder(context, nextAsText)
                .constraint(searchFilter)
                .boldStyle(R.style.TextRowSubtitleBold)
                .build();

        return TextUtils.concat(title, " ", subTitle);
    }

    @Override
    public void setDate(LocalDate date) {
        // The cached next date is derived from the invoice date, so it is dropped here and
        // recomputed on the next request.
        nextDate = null;
        super.setDate(date);
    }

    @NonNull
    private LocalDate getNextDate() throws RecurringInvoiceException, SIDocument.SIDocumentException {
        // Computed once and reused until setDate or setRecurringFrequency clears it; a missing
        // frequency makes this throw instead of caching.
        if (nextDate == null) {
            Frequency frequency = getRecurringFrequency();
            nextDate = frequency.getNextDate(getDate());
        }

        if (nextDate == null) {
            throw new RecurringInvoiceException("Cound not calculate next date");
        }

        return nextDate;
    }

    @Override
    public CharSequence getSwipeRightSubtitle(Context context, String searchFilter) {
        try {
            return getRecurringFrequency().getTitle(context);
        } catch (RecurringInvoiceException ignored) {
            return "";
        }
    }

    @Override
    public int compare(@Nullable Searchable compareWith) {
        // The default of -1 puts this invoice first whenever the other item is null, is not a
        // recurring invoice, or when either next date cannot be computed. Otherwise invoices order
        // by next date, earliest first.
        int comp = -1;
        if (compareWith != null && RecurringInvoice.class.isAssignableFrom(compareWith.getClass())) {
            ch.ls.si.model.RecurringInvoice invoice = (ch.ls.si.model.RecurringInvoice) compareWith;
            try {
                comp = getNextDate().compareTo(invoice.getNextDate());
            } catch (RecurringInvoiceException | SIDocument.SIDocumentException ignored) {
            }
        }

        return comp;
    }

    @NonNull
    public Frequency getRecurringFrequency() throws RecurringInvoiceException {
        if (recurring_frequency == null) {
            throw new ch.ls.si.model.RecurringInvoice.RecurringInvoiceException("frequency is not set");
        }
        return recurring_frequency;
    }

    /**
     * Clearing the cache keeps the next date consistent with the new interval.
     */
    public void setRecurringFrequency(Frequency recurringFrequency) {
        nextDate = null;
        recurring_frequency = recurringFrequency;
    }

    /**
     * Stored in the inherited period field; getServiceDelivery reads back the same field.
     */
    public void setServiceDelivery(@Nullable String serviceDelivery) {
        this.period = serviceDelivery;
    }

    @Nullable
    public String getServiceDelivery() {
        return this.period;
    }

    /**
     * Leaves the status unset, so getStatus throws until setStatus is called; newInstance sets
     * ACTIVE instead.
     */
    public RecurringInvoice() {
        super();
    }

    /**
     * Builds from a fetched recurring invoice. Status is set to ACTIVE here, not read from the
     * response.
     */
    public RecurringInvoice(ResponseGetRecurringInvoice responseInvoice) {
        setPeriod(responseInvoice.getPeriod());
        setId(responseInvoice.getId());
        setNumber(String.valueOf(responseInvoice.getNumber()));
        setDate(JodaHandler.convertFromAPILocalDate(responseInvoice.getDate()));
        setCurrency(Currency.fromString(responseInvoice.getCurrency()));
        setLayout(Layout.fromId(responseInvoice.getLayout_id()));
        setVatIncluded(VatIncluded.fromKey(responseInvoice.getVat_included()));
        setSignature(SignatureService.fromId(responseInvoice.getSignature_id()));
        setLanguage(Language.fromKey(responseInvoice.getLanguage()));
        setDue(JodaHandler.convertFromAPILocalDate(responseInvoice.getDue()));
        setAccountId(responseInvoice.getAccount_id());
        setPayPal(PayPal.fromKey(responseInvoice.getPaypal()));
        setPostfinance(PostFinance.fromKey(responseInvoice.getPostfinance()));
        setLsvPlus(LSVPlus.fromKey(responseInvoice.getLsvplus()));
        setDd(DebitDirect.fromKey(responseInvoice.getDd()));
        setEsrId(responseInvoice.getEsr_id());
        setEsrSinglepage(SinglePage.fromKey(responseInvoice.getEsr_singlepage()));
        setEsrSinglepage(SinglePage.fromKey(responseInvoice.getEsr_singlepage()));
        setRecurringFrequency(Frequency.fromInt(responseInvoice.getRecurring_frequency()));
        setDiscount(responseInvoice.getDiscount());
        setDiscountType(DiscountType.fromKey(responseInvoice.getDiscount_type()));
        setStatus(Status.ACTIVE);
        setClient(new Client(responseInvoice.getClient_id(), responseInvoice.getClient_name()));
        setClientAddressId(responseInvoice.getClient_address_id());
        setClientContactId(responseInvoice.getClient_contact_id());
        // Missing positions or free texts are skipped silently. A failure reading the texts is
        // reported to analytics, but it still does not stop construction.
        try {
            setPositions(responseInvoice.getPositions());
        } catch (ResponseGetRecurringInvoice.ResponseGetRecurringInvoiceExceptions ignored) {
        }
        try {
            setFreetexts(responseInvoice.getFreetexts());
        } catch (ResponseGetRecurringInvoice.ResponseGetRecurringInvoiceExceptions ignored) {
        }
        try {
            setTexts(responseInvoice.getTexts());
        } catch (ResponseGetRecurringInvoice.ResponseGetRecurringInvoiceExceptions e) {
            Analytics.reportException(e);
        }

    }

    public RecurringInvoice(@Nullable ResponseDefaultRecurringInvoice responseInvoice) {
        super();
        if (responseInvoice != null) {
            // New invoices built from defaults are dated tomorrow. Apart from the texts, these
            // defaults supply no positions, only position defaults.
            setDate(LocalDate.now().plusDays(1));
            setCurrency(Currency.fromString(responseInvoice.getCurrency()));
            setLayout(Layout.fromId(responseInvoice.getLayout_id()));
            setVatIncluded(VatIncluded.fromKey(responseInvoice.getVat_included()));
            setSignature(SignatureService.fromId(responseInvoice.getSignature_id()));
            setLanguage(Language.fromKey(responseInvoice.getLanguage()));
            setAccountId(responseInvoice.getAccount_id());
            setPayPal(PayPal.fromKey(responseInvoice.getPaypal()));
            setPostfinance(PostFinance.fromKey(responseInvoice.getPostfinance()));
            setLsvPlus(LSVPlus.fromKey(responseInvoice.getLsvplus()));
            setDd(DebitDirect.fromKey(responseInvoice.getDd()));
            setEsrId(responseInvoice.getEsr_id());
            setEsrSinglepage(SinglePage.fromKey(responseInvoice.getEsr_singlepage()));
            setEsrSinglepage(SinglePage.fromKey(responseInvoice.getEsr_singlepage()));
            setRecurringFrequency(Frequency.fromInt(responseInvoice.getRecurring_frequency()));
            setStatus(Status.ACTIVE);
            PositionDefaults responseDefaultPosition = responseInvoice.getPosition();
            setPositionDefaults(responseDefaultPosition);

            try {
                setTexts(responseInvoice.getTexts());
            } catch (ResponseDefaultRecurringInvoice.ResponseDefaultRecurringInvoiceException e) {
                Analytics.reportException(e);
            }

        }
    }


    /**
     * A null list leaves the positions untouched; each response item is converted and appended
     * after any positions already present.
     */
    private void setPositions(ArrayList<ResponsePiecePosition> items) {
        if (items != null) {
            for (ResponsePiecePosition responsePosition : items) {
                Position position = new Position(responsePosition);
                addPosition(position);
            }
        }
    }

    private void setFreetexts(ArrayList<FreeText> freetexts) {
        this.freetexts = freetexts;
    }

    /**
     * Collects at most two texts, the second reminder first and then the standard text. Each one
     * is left out when the response lacks it or it cannot be built, so the resulting list may be
     * empty.
     */
    private void setTexts(ResponsePieceTexts responsePieceTexts) {
        List<DocumentText> texts = new ArrayList<>();
        try {
            DocumentText text = DocumentText.create(responsePieceTexts.getSecondReminder(), DocumentText.Status.SECOND_REMINDER);
            texts.add(text);
        } catch (DocumentText.DocumentTextException | ResponsePieceTexts.TextsException ignored) {
        }
        try {
            DocumentText text = DocumentText.create(responsePieceTexts.getDefaultText(), DocumentText.Status.STANDARD);
            texts.add(text);
        } catch (DocumentText.DocumentTextException | ResponsePieceTexts.TextsException ignored) {
        }


        // Hands the built list to the list-taking setTexts overload, not back to this method.
        setTexts(texts);
    }


    /**
     * Unlike the no-argument constructor, this sets the status to ACTIVE, so getStatus does not
     * throw.
     */
    public static RecurringInvoice newInstance() {
        RecurringInvoice invoice = new RecurringInvoice();
        invoice.setStatus(Status.ACTIVE);
        return invoice;
    }

    @Override
    @NonNull
    public Type getType() {
        return Type.RECURRING_INVOICE;
    }


    /**
     * Each constant holds its interval in months, which is also the integer key fromInt matches,
     * plus a title string resource.
     */
    public enum Frequency {
        MONTHLY(1, R.string.recurring_invoice_frequency_monthly),
        QUARTERLY(3, R.string.recurring_invoice_frequency_quarterly),
        EVERY_SIX_MONTHS(6, R.string.recurring_invoice_frequency_every_six_months),
        YEARLY(12, R.string.recurring_invoice_frequency_yearly);

        private final int months;
        @StringRes private final int title;

        Frequency(int months, @StringRes int title) {
            this.months = months;
            this.title = title;
        }

        /**
         * Unknown values fall back to MONTHLY instead of null; for example, 2 or 0 both yield
         * MONTHLY.
         */
        public static Frequency fromInt(int value) {
            for (Frequency s : values()) {
                if (s.months == value) {
                    return s;
                }
            }
            return MONTHLY;
        }

        public int getMonths() {
            return months;
        }

        public String getTitle(@Nullable Context context) {
            return context == null ? "" : context.getString(title);
        }

        @Nullable
        public LocalDate getNextDate(LocalDate date) {
            LocalDate next = date;
            LocalDate now = LocalDate.now();
            while (now.isAfter(next)) {
                switch (this) {
                    case MONTHLY:
                        next = next.plusMonths(1);
                        break;
                    case QUARTERLY:
                        next = next.plusMonths(3);
                        break;
                    case EVERY_SIX_MONTHS:
                        next = next.plusMonths(6);
                        break;
                    case YEARLY:
                        next = next.plusYears(1);
                        break;
                }
            }

            return next;
        }
    }

    @Override
    public void setStatus(@Nullable DocumentStatus status) {
        // Any other DocumentStatus, and null, is ignored and the current value is kept.
        if (status instanceof Status) {
            this.status = (Status) status;
        }
    }

    @Override
    @NonNull
    public Status getStatus() throws StatusNotSetException {
        if (status == null) {
            throw new StatusNotSetException("status is not set");
        }
        return status;
    }

    /**
     * ACTIVE and INACTIVE carry the ids used to build the list filter path parameter.
     */
    public enum Status implements TabEnabled {
        ACTIVE(7, R.string.recurring_invoice_active),
        INACTIVE(99, R.string.recurring_invoice_inactive);

        private final int id;
        @StringRes private final int title;
        /**
         * This is a mutable flag on an enum constant, so every user of that constant across the
         * app shares it.
         */
        private boolean reload;

        @Override
        public boolean shouldReloadList() {
            return reload;
        }

        @Override
        public void shouldReloadList(boolean reload) {
            this.reload = reload;
        }

        Status(int id, @StringRes int title) {
            this.id = id;
            this.title = title;
        }

        @Override
        @StringRes
        public int getTitle() {
            return title;
        }

        @Override
        public String filterAsPathParam(HashMap<String, String> filter) {
            // Joins the ids with commas and never reads the filter map. With the single id each
            // constant returns, ACTIVE yields "7".
            String filterValues = "";
            int[] values = getStatusesForPathParam();
            for (int i = 0; i < values.length; i++) {
                filterValues += String.valueOf(values[i]);
                filterValues += i != values.length - 1 ? "," : "";
            }
            return filterValues;
        }

        public int[] getStatusesForPathParam() {
            return new int[]{id};
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * Unknown keys return null.
         */
        @Nullable
        public static Status fromKey(int key) {
            for (Status s : values()) {
                if (s.getId() == key) {
                    return s;
                }
            }
            return null;
        }

    }

    /**
     * Wraps a bare RecurringInvoice whose status stays unset unless setStatus is called on the
     * built object.
     */
    public static class Builder {
        @NonNull
        private final RecurringInvoice _recurringInvoice;

        /* Constructors */

        public Builder() {
            _recurringInvoice = new RecurringInvoice();
        }

        /* build class */

        public RecurringInvoice build() {
            return _recurringInvoice;
        }


        /* setter methods */

        public Builder id(String id) {
            // A non-numeric id is logged and skipped, leaving the id unset while the builder chain
            // continues.
            try {
                _recurringInvoice.setId(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException", e);
            }
            return this;
        }

    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing RecurringInvoice. It is
     * thrown when the frequency is missing or no next date results.
     */
    public class RecurringInvoiceException extends BaseException {
        public RecurringInvoiceException(String message) {
            super(message);
        }
    }

}
