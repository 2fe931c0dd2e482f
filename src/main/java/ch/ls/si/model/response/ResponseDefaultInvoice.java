/*
 * Extends the document defaults with invoice-only fields: an esr id, its single-page setting and
 * four payment-option enums.
 */
package ch.ls.si.model.response;

import ch.ls.si.model.enums.DebitDirect;
import ch.ls.si.model.enums.LSVPlus;
import ch.ls.si.model.enums.PayPal;
import ch.ls.si.model.enums.PostFinance;
import ch.ls.si.model.enums.SinglePage;

public class ResponseDefaultInvoice extends ResponseDefaultDocument {

    public int esr_id;
    public SinglePage esr_singlepage;

    public DebitDirect dd;
    public LSVPlus lsvplus;
    public PostFinance postfinance;
    public PayPal paypal;

}
