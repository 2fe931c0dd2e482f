/*
 * Response with document defaults: layout, currency, VAT mode, next number, signature, language,
 * position defaults, texts, dates and account. The JSON key for each field is fixed by
 * @SerializedName, and ResponseDefaultInvoice extends it with payment fields.
 */
package ch.ls.si.model.response;

import ch.ls.core.api.response.APIResponse;
import ch.ls.core.model.Currency;
import ch.ls.core.model.Language;
import ch.ls.core.model.Layout;
import ch.ls.core.model.Signature;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.VatIncluded;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.LocalDate;

public class ResponseDefaultDocument extends APIResponse {

    /**
     * This field is typed Layout although its JSON key names an id, so reading it depends on how
     * the Gson instance in use handles Layout.
     */
    @SerializedName("layout_id")
    public Layout layout_id;

    @SerializedName("currency")
    public Currency currency;

    @SerializedName("vat_included")
    public VatIncluded vat_included;

    @SerializedName("next_number")
    public String next_number;

    @SerializedName("signature_id")
    public Signature signature_id;

    @SerializedName("language")
    public Language language;

    @SerializedName("position")
    public PositionDefaults position;

    @SerializedName("texts")
    public List<DocumentText> texts;

    @SerializedName("date")
    public LocalDate date;

    @SerializedName("due")
    public LocalDate due;

    /**
     * A primitive int, so it stays 0 when the key is missing, whereas the object fields stay null.
     */
    @SerializedName("account_id")
    public int account_id;

}
