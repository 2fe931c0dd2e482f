/*
 * Specializes DocumentService for one-off invoices on the invoice endpoint: it supplies the
 * invoice Gson setup, the response type token, create and edit request bodies, and field copying
 * between two invoices. Defaults fetched from defaults/invoice are copied into a new
 * NonrecurringInvoice set to draft. List requests go through doStartRequest with a handler that
 * parses the reply as a ResponseList of NonrecurringInvoice. The handler sends that list to every
 * callback, as a new list for page 1 or as a further batch for later pages, and then passes the
 * raw reply to the base handler.
 */
package ch.ls.si.model.service;

import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.response.ResponseDefaultDocument;
import ch.ls.si.model.response.ResponseDefaultInvoice;
import ch.ls.si.model.utils.InvoiceUtils;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;

public class NonrecurringInvoiceService extends DocumentService {
    public static final String ENDPOINT = "invoice";

    /**
     * Per-instance callbacks, filled by the constructor and returned to the base class through
     * getCallback.
     */
    private NoNullSet<DocumentServicable> mCallback;

    /**
     * Copies the payment-related fields from the reply onto a new invoice, then
     * setupFieldsWithDefVals adds the shared defaults, draft status and account id.
     */
    public void setDefault(ResponseDefaultInvoice respInvoice) {
        NonrecurringInvoice mDefaultNonrecurringInvoice = new NonrecurringInvoice();
        mDefaultNonrecurringInvoice.paypal = respInvoice.paypal;
        mDefaultNonrecurringInvoice.postfinance = respInvoice.postfinance;
        mDefaultNonrecurringInvoice.lsvplus = respInvoice.lsvplus;
        mDefaultNonrecurringInvoice.dd = respInvoice.dd;
        mDefaultNonrecurringInvoice.esr_id = respInvoice.esr_id;
        mDefaultNonrecurringInvoice.esr_singlepage = respInvoice.esr_singlepage;
        setupFieldsWithDefVals(mDefaultNonrecurringInvoice, respInvoice);
    }

    @Override
    protected String getDefaultDocumentEndpoint() {
        return "defaults/invoice";
    }

    @Override
    public Type getResponseItemTypeToken() {
        return new TypeToken<ResponseItem<NonrecurringInvoice>>() {
        }.getType();
    }

    @Override
    protected void consumeResultDefaultDocument(String result) {
        // When the reply reports an error, setDefault is skipped and no defaults are applied.
        ResponseDefaultInvoice respInvoice = this.getGsonBuilder().create().fromJson(result, ResponseDefaultInvoice.class);
        if (!respInvoice.isError()) {
            this.setDefault(respInvoice);
        }
    }

    /**
     * Serializes with CreatingExclusionStrategy into a JSON tree so a field can be removed. An esr
     * id of 0 drops esr_number, so a new invoice without ESR sends no number at all.
     */
    @Override
    protected void setCreateBodyParams(SIDocument doc, SIRequestBuilder builder) {
        GsonBuilder gb = this.getGsonBuilder();
        gb.setExclusionStrategies(new CreatingExclusionStrategy());

        JsonObject jo = gb.create().toJsonTree(doc).getAsJsonObject();
        if (((NonrecurringInvoice) doc).getEsrId() == 0) {
            jo.remove("esr_number");
        }

        builder.setBodyParams(jo.toString());
    }

    /**
     * Edits send the whole EditingExclusionStrategy output, without the esr_number removal done on
     * creation.
     */
    @Override
    protected void setEditBodyParams(SIDocument doc, SIRequestBuilder builder) {
        GsonBuilder gb = this.getGsonBuilder();
        gb.setExclusionStrategies(new EditingExclusionStrategy());
        builder.setBodyParams(gb.create().toJson(doc));
    }

    /**
     * Copies values from doc onto document field by field, then lets the base class copy the
     * shared fields. Each setter that can throw InvoiceException or StatusNotSetException has its
     * own catch, so one rejected value does not stop the remaining copies; only an LSV+ failure is
     * reported to Analytics.
     */
    @Override
    protected void updateShallow(SIDocument document, SIDocument doc) {
        // Both arguments must be NonrecurringInvoice, or these casts throw ClassCastException.
        NonrecurringInvoice left = (NonrecurringInvoice) document;
        NonrecurringInvoice right = (NonrecurringInvoice) doc;

        left.setEsrId(right.getEsrId());
        left.setEsrNumber(right.getEsrNumber());

        try {
            left.setEsrSinglepage(right.getEsrSinglepage());
        } catch (Invoice.InvoiceException e) {
        }
        try {
            left.setLsvPlus(right.getLsvPlus());
        } catch (Invoice.InvoiceException e) {
            Analytics.reportException(e);
        }
        try {
            left.setDd(right.getDd());
        } catch (Invoice.InvoiceException e) {
        }
        left.setPayPal(right.getPayPal());
        left.updateWorkflowProcess(right.getWorkflowProcessess());
        left.setPostfinance(right.getPostfinance());
        try {
            left.setStatus(right.getStatus());
        } catch (StatusNotSetException e) {
        }
        left.setAccountId(right.getAccountId());
        left.setPositions(right.getPositions());
        super.updateShallow(left, right);
    }

    @Override
    protected NoNullSet<DocumentServicable> getCallback() {
        return this.mCallback;
    }

    /**
     * Builds a new builder with document and invoice adapters on each call, so the exclusion
     * strategies added by the create and edit paths do not carry over to other requests.
     */
    @Override
    public GsonBuilder getGsonBuilder() {
        GsonBuilder gsonBuilder = DocumentService.createDocumentDataGsonBuilder();
        InvoiceUtils.registerTypeAdapter(gsonBuilder);
        return gsonBuilder;
    }

    /**
     * Runs the base defaults first, then sets DRAFT status and takes the account id from the
     * reply.
     */
    @Override
    protected void setupFieldsWithDefVals(SIDocument def, ResponseDefaultDocument resp) {
        super.setupFieldsWithDefVals(def, resp);
        NonrecurringInvoice inv = (NonrecurringInvoice) def;
        inv.setStatus(NonrecurringInvoice.Status.DRAFT);
        inv.account_id = resp.account_id;
    }

    @Override
    protected String getEndpoint() {
        return ENDPOINT;
    }

    /**
     * mCallback is still null when the constructor runs, so the check always creates the set
     * before adding the delegate.
     */
    public NonrecurringInvoiceService(DocumentServicable callback) {
        if (this.mCallback == null) {
            this.mCallback = new NoNullSet<>();
        }
        this.mCallback.add(callback);
    }

    public static NonrecurringInvoiceService createForDelegate(final DocumentServicable delegate) {
        return new NonrecurringInvoiceService(delegate);
    }

    /**
     * Loads the page given by currentPage and reports it to callbacks through
     * onNextDocumentListBatchFetched.
     */
    public void startRequestMoreItems(TabEnabled instance, int currentPage, HashMap<String, String> params) {
        this.doStartRequest(instance, currentPage, params, new NonrecurringInvoiceService.RequestMoreResponseHandler());
    }

    /**
     * Always starts at page 1 and reports the result to callbacks through
     * onNewDocumentListFetched.
     */
    public void startRequestListItems(TabEnabled instance, HashMap<String, String> params) {
        this.doStartRequest(instance, 1, params, new NonrecurringInvoiceService.RequestNewResponseHandler());
    }

    private class RequestNewResponseHandler extends NonrecurringInvoiceService.InvoiceResponseBase {
        private RequestNewResponseHandler() {
            super();
        }

        protected void onResultProcessed(ResponseList<NonrecurringInvoice> list) {
            Iterator iterator = NonrecurringInvoiceService.this.mCallback.iterator();

            while (iterator.hasNext()) {
                DocumentService.DocumentServicable c = (DocumentService.DocumentServicable) iterator.next();
                c.onNewDocumentListFetched(list);
            }

        }
    }

    private class RequestMoreResponseHandler extends NonrecurringInvoiceService.InvoiceResponseBase {
        private RequestMoreResponseHandler() {
            super();
        }

        protected void onResultProcessed(ResponseList<NonrecurringInvoice> list) {
            Iterator iterator = NonrecurringInvoiceService.this.mCallback.iterator();

            while (iterator.hasNext()) {
                DocumentService.DocumentServicable c = (DocumentService.DocumentServicable) iterator.next();
                c.onNextDocumentListBatchFetched(list);
            }

        }
    }

    private abstract class InvoiceResponseBase extends DocumentService.DocumentsResponseBase {
        private InvoiceResponseBase() {
            super();
        }

        /**
         * Parses the reply with the invoice Gson and lets the subclass notify callbacks before the
         * base onResult runs. Gson returns null for an empty reply, so onResultProcessed can
         * receive a null list.
         */
        public void onResult(ResponseInfo error, String resp) {
            GsonBuilder builder = NonrecurringInvoiceService.this.getGsonBuilder();
            Gson gson = builder.create();

            Type listType = new TypeToken<ResponseList<NonrecurringInvoice>>() {
            }.getType();
            ResponseList<NonrecurringInvoice> list = gson.fromJson(resp, listType);

            this.onResultProcessed(list);
            super.onResult(error, resp);
        }

        protected abstract void onResultProcessed(ResponseList<NonrecurringInvoice> list);
    }
}
