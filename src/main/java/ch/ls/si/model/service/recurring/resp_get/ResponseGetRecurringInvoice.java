/*
 * Carries one recurring invoice as returned by the service, with snake_case fields that mirror the
 * keys of the response. Each field has a getter, and most have a setter. Scalars the response
 * omits stay 0, and strings marked @Nullable stay null. The four list or text parts, texts,
 * freetexts, positions and process, are guarded: their getters throw
 * ResponseGetRecurringInvoiceExceptions when the value is null, so callers must catch it rather
 * than test for null.
 */
package ch.ls.si.model.service.recurring.resp_get;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.si.model.FreeText;
import ch.ls.si.model.service.recurring.response_piece.ResponsePiecePosition;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceProcess;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceTexts;
import ch.ls.si.utilities.exceptions.BaseException;

import java.util.ArrayList;

public class ResponseGetRecurringInvoice {
    /**
     * Stays 0 when the response omits it, which cannot be told apart from an explicit 0.
     */
    private int id;
    /**
     * Nullable strings stay null when the key is absent, so callers check for null before use.
     */
    @Nullable
    private String number;
    private int client_id;
    @Nullable
    private String client_name;
    private int client_address_id;
    private int client_contact_id;
    private int layout_id;
    @Nullable
    private String currency;
    @Nullable
    private String title;
    @Nullable
    private String period;
    /**
     * Dates are kept as the raw strings received; nothing here parses or validates them.
     */
    @Nullable
    private String date;
    @Nullable
    private String due;
    private int account_id;
    /**
     * esr and esr_id are held as separate values; neither is derived from the other here.
     */
    private int esr;
    private int esr_id;
    @Nullable
    private String esr_number;
    @Nullable
    private String esr_referencenumber;
    private int esr_singlepage;
    private int lsvplus;
    private int dd;
    private float discount;
    private int discount_type;
    @Nullable
    private String conditions;
    @Nullable
    private String introduction;
    @Nullable
    private String language;
    private int postfinance;
    private int paypal;
    @Nullable
    private String paypal_url;
    private int vat_included;
    private float totalamount;
    private int status;
    private int pages;
    private int layout_options;
    private int signature_id;
    /**
     * No setter is provided for this field, so outside this class it can only be read.
     */
    private int recurring_frequency;
    /**
     * Null until parsed or set, and while null, getFreetexts throws.
     */
    @Nullable
    private ArrayList<FreeText> freetexts;
    @Nullable
    private ArrayList<ResponsePiecePosition> positions;
    @Nullable
    private ResponsePieceTexts texts;
    @Nullable
    private ArrayList<ResponsePieceProcess> process;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    public void setNumber(@Nullable String number) {
        this.number = number;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    @Nullable
    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(@Nullable String client_name) {
        this.client_name = client_name;
    }

    public int getClient_address_id() {
        return client_address_id;
    }

    public void setClient_address_id(int client_address_id) {
        this.client_address_id = client_address_id;
    }

    public int getClient_contact_id() {
        return client_contact_id;
    }

    public void setClient_contact_id(int client_contact_id) {
        this.client_contact_id = client_contact_id;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(@Nullable String currency) {
        this.currency = currency;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getPeriod() {
        return period;
    }

    public void setPeriod(@Nullable String period) {
        this.period = period;
    }

    @Nullable
    public String getDate() {
        return date;
    }

    public void setDate(@Nullable String date) {
        this.date = date;
    }

    @Nullable
    public String getDue() {
        return due;
    }

    public void setDue(@Nullable String due) {
        this.due = due;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getEsr() {
        return esr;
    }

    public void setEsr(int esr) {
        this.esr = esr;
    }

    public int getEsr_id() {
        return esr_id;
    }

    public void setEsr_id(int esr_id) {
        this.esr_id = esr_id;
    }

    @Nullable
    public String getEsr_number() {
        return esr_number;
    }

    public void setEsr_number(@Nullable String esr_number) {
        this.esr_number = esr_number;
    }

    @Nullable
    public String getEsr_referencenumber() {
        return esr_referencenumber;
    }

    public void setEsr_referencenumber(@Nullable String esr_referencenumber) {
        this.esr_referencenumber = esr_referencenumber;
    }

    public int getEsr_singlepage() {
        return esr_singlepage;
    }

    public void setEsr_singlepage(int esr_singlepage) {
        this.esr_singlepage = esr_singlepage;
    }

    public int getLsvplus() {
        return lsvplus;
    }

    public void setLsvplus(int lsvplus) {
        this.lsvplus = lsvplus;
    }

    public int getDd() {
        return dd;
    }

    public void setDd(int dd) {
        this.dd = dd;
    }

    public float getDiscount() {
        return discount;
    }

    /**
     * The int argument widens into the float field, so a discount set here is always whole; for
     * example, 5 is stored as 5.0.
     */
    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    @Nullable
    public String getConditions() {
        return conditions;
    }

    public void setConditions(@Nullable String conditions) {
        this.conditions = conditions;
    }

    @Nullable
    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(@Nullable String introduction) {
        this.introduction = introduction;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public void setLanguage(@Nullable String language) {
        this.language = language;
    }

    public int getPostfinance() {
        return postfinance;
    }

    public void setPostfinance(int postfinance) {
        this.postfinance = postfinance;
    }

    public int getPaypal() {
        return paypal;
    }

    public void setPaypal(int paypal) {
        this.paypal = paypal;
    }

    @Nullable
    public String getPaypal_url() {
        return paypal_url;
    }

    public void setPaypal_url(@Nullable String paypal_url) {
        this.paypal_url = paypal_url;
    }

    public int getVat_included() {
        return vat_included;
    }

    public void setVat_included(int vat_included) {
        this.vat_included = vat_included;
    }

    public float getTotalamount() {
        return totalamount;
    }

    /**
     * As with the discount, the int argument widens into the float field, so only whole totals can
     * be set through this method.
     */
    public void setTotalamount(int totalamount) {
        this.totalamount = totalamount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getLayout_options() {
        return layout_options;
    }

    public void setLayout_options(int layout_options) {
        this.layout_options = layout_options;
    }

    public int getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(int layout_id) {
        this.layout_id = layout_id;
    }

    public int getSignature_id() {
        return signature_id;
    }

    public void setSignature_id(int signature_id) {
        this.signature_id = signature_id;
    }

    public int getRecurring_frequency() {
        return recurring_frequency;
    }

    /**
     * Throws when texts is null. Otherwise it returns the stored object itself, the same one
     * parsed or passed to setTexts.
     */
    @NonNull
    public ResponsePieceTexts getTexts() throws ResponseGetRecurringInvoiceExceptions {
        if (texts == null) {
            throw new ResponseGetRecurringInvoiceExceptions("texts are not set");
        }
        return texts;
    }

    public void setTexts(@Nullable ResponsePieceTexts texts) {
        this.texts = texts;
    }

    /**
     * An empty list passes the check and is returned; only null throws.
     */
    @NonNull
    public ArrayList<FreeText> getFreetexts() throws ResponseGetRecurringInvoiceExceptions {
        if (freetexts == null) {
            throw new ResponseGetRecurringInvoiceExceptions("freetexts are not set");
        }
        return freetexts;
    }

    public void setFreetexts(@Nullable ArrayList<FreeText> freetexts) {
        this.freetexts = freetexts;
    }

    /**
     * Returns only a non-null list, because a null field throws
     * ResponseGetRecurringInvoiceExceptions before the return is reached.
     */
    @Nullable
    public ArrayList<ResponsePiecePosition> getPositions() throws ResponseGetRecurringInvoiceExceptions {
        if (positions == null) {
            throw new ResponseGetRecurringInvoiceExceptions("positions are not set");
        }
        return positions;
    }

    public void setPositions(@Nullable ArrayList<ResponsePiecePosition> positions) {
        this.positions = positions;
    }

    /**
     * Applies the same null guard to the process list. The returned list is the stored one, so
     * changes by the caller show up in this object.
     */
    @Nullable
    public ArrayList<ResponsePieceProcess> getProcess() throws ResponseGetRecurringInvoiceExceptions {
        if (process == null) {
            throw new ResponseGetRecurringInvoiceExceptions("process are not set");
        }
        return process;
    }

    public void setProcess(@Nullable ArrayList<ResponsePieceProcess> process) {
        this.process = process;
    }

    /**
     * A non-static inner class, so each exception instance holds a hidden reference to the
     * response object that created it.
     */
    public class ResponseGetRecurringInvoiceExceptions extends BaseException {
        public ResponseGetRecurringInvoiceExceptions(String e) {
            super(e);
        }
    }
}
