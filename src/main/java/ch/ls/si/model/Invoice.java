/*
 * Abstract SIDocument subclass for invoices that adds an ESR id and number, an account id and
 * optional payment method settings. Its accessors come in three kinds. Some getters throw
 * InvoiceException when a setting is null. Others replace null with that type's getDefault value
 * and store it. Raw underscore getters may return null. Because the defaulting getters write the
 * field, calling getDebitDirect before getDd makes getDd succeed instead of throwing. getType
 * reports INVOICE for every subclass.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.si.model.enums.DebitDirect;
import ch.ls.si.model.enums.LSVPlus;
import ch.ls.si.model.enums.PayPal;
import ch.ls.si.model.enums.PostFinance;
import ch.ls.si.model.enums.SinglePage;
import ch.ls.si.utilities.exceptions.BaseException;

public abstract class Invoice extends SIDocument {
    public int esr_id;
    public int account_id;
    @Nullable
    public String esr_number;
    @Nullable
    public SinglePage esr_singlepage;
    @Nullable
    public LSVPlus lsvplus;
    @Nullable
    public DebitDirect dd;
    @Nullable
    public PayPal paypal;
    @Nullable
    public PostFinance postfinance;

    public Invoice() {
        super();
    }

    /**
     * Sets client_name, a field inherited from SIDocument, after the no-argument super
     * constructor.
     */
    public Invoice(String client_name) {
        super();
        this.client_name = client_name;
    }

    public int getEsrId() {
        return esr_id;
    }

    /**
     * setEsrId and setEsr_id write the same field, as do the account id and ESR number setter
     * pairs, so either name can be used.
     */
    public void setEsrId(int esrId) {
        this.esr_id = esrId;
    }

    public String getEsrNumber() {
        return esr_number;
    }

    public void setEsrNumber(String esrNumber) {
        this.esr_number = esrNumber;
    }

    @NonNull
    public SinglePage getEsrSinglepage() throws InvoiceException {
        if (esr_singlepage == null) {
            throw new InvoiceException("esr_singlepage is not set");
        }
        return esr_singlepage;
    }

    public void setEsrSinglepage(SinglePage esrSinglepage) {
        esr_singlepage = esrSinglepage;
    }

    @NonNull
    public LSVPlus getLsvPlus() throws InvoiceException {
        if (lsvplus == null) {
            throw new InvoiceException("lsvplus not set");
        }
        return lsvplus;
    }

    public void setLsvPlus(LSVPlus lsvPlus) {
        this.lsvplus = lsvPlus;
    }

    @NonNull
    public DebitDirect getDd() throws InvoiceException {
        if (dd == null) {
            throw new InvoiceException("dd is not set");
        }
        return dd;
    }

    public void setDd(@Nullable DebitDirect dd) {
        this.dd = dd;
    }

    public void setPayPal(PayPal payPal) {
        this.paypal = payPal;
    }

    public void setPostfinance(@Nullable PostFinance postfinance) {
        this.postfinance = postfinance;
    }

    public int getAccountId() {
        return account_id;
    }

    public void setAccountId(int accountId) {
        this.account_id = accountId;
    }

    @NonNull
    @Override
    public SIDocument.Type getType() {
        return SIDocument.Type.INVOICE;
    }

    /**
     * Stores PayPal.getDefault() on first use, so getPaypal returns null only until this getter or
     * a setter has run.
     */
    public PayPal getPayPal() {
        if (paypal == null) {
            paypal = PayPal.getDefault();
        }
        return paypal;
    }

    @NonNull
    public PostFinance getPostfinance() {
        if (this.postfinance == null) {
            this.postfinance = PostFinance.getDefault();
        }
        return postfinance;
    }

    @NonNull
    public SinglePage getSinglePage() {
        if (this.esr_singlepage == null) {
            this.esr_singlepage = SinglePage.getDefault();
        }
        return esr_singlepage;
    }

    @NonNull
    public DebitDirect getDebitDirect() {
        if (this.dd == null) {
            this.dd = DebitDirect.getDefault();
        }
        return dd;
    }

    public int getEsr_id() {
        return esr_id;
    }

    public void setEsr_id(int esr_id) {
        this.esr_id = esr_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    @Nullable
    public String getEsr_number() {
        return esr_number;
    }

    public void setEsr_number(@Nullable String esr_number) {
        this.esr_number = esr_number;
    }

    @Nullable
    public SinglePage getEsr_singlepage() {
        return esr_singlepage;
    }

    public void setEsr_singlepage(@Nullable SinglePage esr_singlepage) {
        this.esr_singlepage = esr_singlepage;
    }

    @Nullable
    public LSVPlus getLsvplus() {
        return lsvplus;
    }

    public void setLsvplus(@Nullable LSVPlus lsvplus) {
        this.lsvplus = lsvplus;
    }

    @Nullable
    public PayPal getPaypal() {
        return paypal;
    }

    public void setPaypal(@Nullable PayPal paypal) {
        this.paypal = paypal;
    }

    /**
     * Non-static inner class; each instance needs an enclosing Invoice, which the throwing getters
     * supply implicitly.
     */
    public class InvoiceException extends BaseException {

        public InvoiceException(String s) {
            super(s);
        }
    }
}
