/*
 * Holds the defaults the server returns for a recurring invoice; Gson fills them from the response
 * JSON, as the SerializedName mark shows. Keys absent from the response leave numbers at 0, the
 * error flag at false and object references at null. Setters let callers override each value after
 * parsing. Texts are the one value guarded on read: getTexts throws instead of handing out null.
 */
package ch.ls.si.model.service.recurring.resp_default;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.si.model.response.PositionDefaults;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceTexts;
import ch.ls.si.utilities.exceptions.BaseException;

import com.google.gson.annotations.SerializedName;

public class ResponseDefaultRecurringInvoice {
    private boolean error;
    private int layout_id;
    private int recurring_frequency;
    private int vat_included;
    private int signature_id;
    /**
     * Marked nullable because a response may omit it; the annotation documents this for callers
     * and performs no check at runtime.
     */
    @Nullable
    private String currency;
    @Nullable
    private String language;
    private int account_id;
    private int paypal;
    private int postfinance;
    private int lsvplus;
    private int dd;
    private int esr_id;
    private int esr_singlepage;
    /**
     * The annotation names the JSON key explicitly. The field is also public, so it can be read or
     * replaced without the accessors.
     */
    @SerializedName("position")
    public PositionDefaults position;
    @Nullable
    private ResponsePieceTexts texts;

    public boolean isError() {
        return error;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    public int getLayout_id() {
        return layout_id;
    }

    public int getVat_included() {
        return vat_included;
    }

    public int getSignature_id() {
        return signature_id;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public int getAccount_id() {
        return account_id;
    }

    public int getPaypal() {
        return paypal;
    }

    public int getPostfinance() {
        return postfinance;
    }

    public int getLsvplus() {
        return lsvplus;
    }

    public int getDd() {
        return dd;
    }

    public int getEsr_id() {
        return esr_id;
    }

    public int getEsr_singlepage() {
        return esr_singlepage;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setLayout_id(int layout_id) {
        this.layout_id = layout_id;
    }

    public void setVat_included(int vat_included) {
        this.vat_included = vat_included;
    }

    public void setSignature_id(int signature_id) {
        this.signature_id = signature_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public void setPaypal(int paypal) {
        this.paypal = paypal;
    }

    public void setPostfinance(int postfinance) {
        this.postfinance = postfinance;
    }

    public void setLsvplus(int lsvplus) {
        this.lsvplus = lsvplus;
    }

    public void setDd(int dd) {
        this.dd = dd;
    }

    public void setEsr_id(int esr_id) {
        this.esr_id = esr_id;
    }

    public void setEsr_singlepage(int esr_singlepage) {
        this.esr_singlepage = esr_singlepage;
    }

    public void setRecurring_frequency(int recurring_frequency) {
        this.recurring_frequency = recurring_frequency;
    }

    public void setCurrency(@Nullable String currency) {
        this.currency = currency;
    }

    public void setLanguage(@Nullable String language) {
        this.language = language;
    }

    public void setTexts(@Nullable ResponsePieceTexts texts) {
        this.texts = texts;
    }

    public PositionDefaults getPosition() {
        return position;
    }

    public void setPosition(PositionDefaults position) {
        this.position = position;
    }

    /**
     * Throws ResponseDefaultRecurringInvoiceException when no texts were parsed or setTexts was
     * given null. Once the call returns, callers can rely on a non-null result.
     */
    @NonNull
    public ResponsePieceTexts getTexts() throws ResponseDefaultRecurringInvoiceException {
        if (texts == null) {
            throw new ResponseDefaultRecurringInvoiceException("texts are nto set");
        }
        return texts;
    }

    public int getRecurring_frequency() {
        return recurring_frequency;
    }

    /**
     * A non-static inner class, so each instance is tied to a ResponseDefaultRecurringInvoice.
     * getTexts supplies that instance implicitly, while outside code needs an enclosing instance
     * to create one.
     */
    public class ResponseDefaultRecurringInvoiceException extends BaseException {
        public ResponseDefaultRecurringInvoiceException(String e) {
            super(e);
        }
    }
}
