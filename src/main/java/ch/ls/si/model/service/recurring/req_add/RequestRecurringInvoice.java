/*
 * Builds the request body for adding a recurring invoice by copying a RecurringInvoice into flat
 * fields. It stores the ids, codes and keys of the invoice's enums and objects rather than the
 * objects themselves. Everything is read once, in the constructor, and the getters only return the
 * stored values. Positions are converted one by one into RequestPiecePosition objects. When a
 * source getter throws one of its checked exceptions, that value is left at 0 or null instead of
 * failing the whole request.
 */
package ch.ls.si.model.service.recurring.req_add;

import ch.ls.core.utils.JodaHandler;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.Position;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.serializer.DocumentTextListSerializer;
import ch.ls.si.model.service.recurring.request_piece.RequestPiecePosition;

import com.google.gson.JsonElement;

import java.util.ArrayList;

public class RequestRecurringInvoice {
    /**
     * Set to 1 in the constructor, and getRecurring returns the same constant, so every request
     * built here is flagged as recurring.
     */
    private final int recurring;
    private final ArrayList<RequestPiecePosition> positions = new ArrayList<>();
    private final String number;
    private final String currency;
    private final String title;
    private final String period;
    private final int account_id;
    private final int esr;
    private final String esr_number;
    /**
     * The fields without final are exactly those filled inside try blocks. A final field must be
     * definitely assigned, and a swallowed exception would prevent that, so these keep their
     * default 0 or null when the source throws.
     */
    private int esr_singlepage;
    private int dd;
    private final float discount;
    private final int discount_type;
    private final String conditions;
    private final String introduction;
    private final String language;
    private final int paypal;
    private final int vat_included;
    private int lsvplus;
    private String date;
    private String due;
    private int recurring_frequency;
    private int client_id;
    private String client_name;
    private int client_address_id;
    private int client_contact_id;
    private final int layout_id;
    private final int signature_id;
    /**
     * Holds an already built JSON tree of the document texts, so it is carried as is rather than
     * as a Java object.
     */
    private final JsonElement texts;

    public RequestRecurringInvoice(RecurringInvoice ri) {
        this.recurring = 1;
        this.number = ri.getNumber();
        this.currency = ri.getCurrency().getCode();
        this.title = ri.getTitle();
        this.period = ri.getPeriod();

        this.account_id = ri.getAccountId();
        this.esr = ri.getEsrId();
        this.esr_number = ri.getEsrNumber();
        // If the source throws InvoiceException here, esr_singlepage stays 0; the same pattern
        // repeats for dd, date, due, lsvplus and the frequency below.
        try {
            esr_singlepage = ri.getEsrSinglepage().id();
        } catch (Invoice.InvoiceException e) {
        }
        try {
            dd = ri.getDd().id();
        } catch (Invoice.InvoiceException e) {
        }
        this.discount = ri.getDiscount();
        this.discount_type = ri.getDiscountType().id();
        this.conditions = ri.getConditions();
        this.introduction = ri.getIntroduction();
        this.language = ri.getLanguage().key();
        this.paypal = ri.getPayPal().id();
        this.vat_included = ri.getVatIncluded().id();
        // layout_id is read from the field directly rather than through a getter. A null layout
        // becomes 0, as does a null signature on the next line.
        this.layout_id = ri.layout_id == null ? 0 : ri.layout_id.getId();
        this.signature_id = ri.getSignature() == null ? 0 : ri.getSignature().getId();
        // The type and context arguments are passed as null, so the serializer works from the text
        // list alone.
        this.texts = new DocumentTextListSerializer().serialize(ri.getTexts(), null, null);
        // Positions keep the source order, and an empty source list yields an empty positions
        // list.
        for (Position pos : ri.getPositions()) {
            this.positions.add(new RequestPiecePosition(pos));
        }
        try {
            // Dates are converted to the string form JodaHandler produces for the API. When
            // SIDocumentException is thrown, the field stays null rather than becoming an empty
            // string.
            this.date = JodaHandler.getConvertForAPI(ri.getDate());
        } catch (SIDocument.SIDocumentException e) {
        }
        try {
            this.due = JodaHandler.getConvertForAPI(ri.getDueDate());
        } catch (SIDocument.SIDocumentException e) {
        }
        try {
            this.lsvplus = ri.getLsvPlus().id();
        } catch (Invoice.InvoiceException e) {
        }
        try {
            // Stores the frequency as its number of months; for example, a frequency reporting 3
            // months is sent as 3.
            this.recurring_frequency = ri.getRecurringFrequency().getMonths();
        } catch (RecurringInvoice.RecurringInvoiceException e) {
        }
        // All four client fields share one try block. If ClientNotSetException is thrown partway,
        // the fields assigned before the throw keep their values and the rest stay 0 or null.
        try {
            this.client_id = ri.getClient().getId();
            this.client_name = ri.getClient().getName();
            this.client_address_id = ri.getClientAddressId();
            this.client_contact_id = ri.getClientContactId();
        } catch (ClientNotSetException e) {
        }
    }

    /**
     * Returns the literal 1 rather than the field, which holds the same value.
     */
    public int getRecurring() {
        return 1;
    }

    public String getNumber() {
        return number;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getPeriod() {
        return period;
    }

    public String getDate() {
        return date;
    }

    public String getDue() {
        return due;
    }

    public int getAccount_id() {
        return account_id;
    }

    public int getEsr() {
        return esr;
    }

    public String getEsr_number() {
        return esr_number;
    }

    public int getEsr_singlepage() {
        return esr_singlepage;
    }

    public int getDd() {
        return dd;
    }

    public float getDiscount() {
        return discount;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public String getConditions() {
        return conditions;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLanguage() {
        return language;
    }

    public int getPaypal() {
        return paypal;
    }

    public int getVat_included() {
        return vat_included;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this request.
     */
    public ArrayList<RequestPiecePosition> getPositions() {
        return positions;
    }

    public int getRecurring_frequency() {
        return recurring_frequency;
    }

    public int getClient_id() {
        return client_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public int getClient_address_id() {
        return client_address_id;
    }

    public int getClient_contact_id() {
        return client_contact_id;
    }

    public int getLsvplus() {
        return lsvplus;
    }
}
