/*
 * Base class for document services that talk to the backend. Subclasses supply the endpoints,
 * request bodies, Gson setup and the set of listeners, and the shared methods here build the
 * create, edit, fetch-full, fetch-default and list requests with SIRequestBuilder. A single
 * mIsRunning flag, shared by all requests of one instance, lets only one request start at a time,
 * and every response handler defined here clears it on result, error or cancel. Outcomes go to
 * each DocumentServicable from getCallback(), and some are also posted on SimpleBus. When a
 * document has a layout, a layout fetch follows and swaps the stub layout_id for the matching full
 * Layout.
 */
package ch.ls.si.model.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.events.EventRefreshActionBar;
import ch.ls.core.events.EventShowToast;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.Currency;
import ch.ls.core.model.Language;
import ch.ls.core.model.Layout;
import ch.ls.core.model.Signature;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseId;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.serializer.CurrencySerializer;
import ch.ls.core.model.serializer.LayoutSerializer;
import ch.ls.core.model.serializer.LocalDateSerializer;
import ch.ls.core.model.service.LayoutService;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.model.Client;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.DisplayType;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.exception.LayoutNotSetException;
import ch.ls.si.model.response.ResponseDefaultDocument;
import ch.ls.si.model.serializer.ClientSerializer;
import ch.ls.si.model.serializer.DiscountTypeSerializer;
import ch.ls.si.model.serializer.DisplayTypeSerializer;
import ch.ls.si.model.serializer.DocumentTextListSerializer;
import ch.ls.si.model.serializer.LanguageSerializer;
import ch.ls.si.model.serializer.PositionSerializer;
import ch.ls.si.model.serializer.PositionTypeSerializer;
import ch.ls.si.model.serializer.SISignatureSerializer;
import ch.ls.si.model.serializer.UnitTypeSerializer;
import ch.ls.si.model.serializer.VatIncludedSerializer;
import ch.ls.si.model.utils.ClientUtils;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongPathParamsException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public abstract class DocumentService
{
    //boolean to lock down any concurrent request running
    private boolean mIsRunning;

    /**
     * Gson type that FullDocumentResponseHandler uses to parse the /get response as a ResponseItem
     * of the concrete document class.
     */
    public abstract Type getResponseItemTypeToken();
    /**
     * Gson setup for the edit and full-document responses. The create response uses
     * createDocumentDataGsonBuilder instead.
     */
    public abstract GsonBuilder getGsonBuilder();

    /**
     * Fills the /add request body. It is called after the callback and endpoint are set and before
     * the request is built.
     */
    protected abstract void setCreateBodyParams(SIDocument doc, SIRequestBuilder rb);

    protected abstract void setEditBodyParams(SIDocument doc, SIRequestBuilder rb);

    /**
     * Listeners, iterated anew on each response, so the set's contents at response time decide who
     * is told.
     */
    protected abstract NoNullSet<DocumentServicable> getCallback();

    /**
     * Receives the raw JSON of the default-document request. mIsRunning is cleared only after it
     * returns.
     */
    protected abstract void consumeResultDefaultDocument(String resp);


    protected abstract String getEndpoint();

    /**
     * Full endpoint for the default-document request, used with no suffix added.
     */
    protected abstract String getDefaultDocumentEndpoint();


    /**
     * Returns a new GsonBuilder on each call, with adapters for the document's nested types:
     * client, currency, contact and text lists, dates, layout, enum-like values, signature and
     * positions. Callers that create a Gson from it share no builder state.
     */
    public static GsonBuilder createDocumentDataGsonBuilder()
    {
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(Client.class, new ClientSerializer());
        gb.registerTypeAdapter(Currency.class, new CurrencySerializer());
        // A TypeToken is needed because Gson matches this adapter by the exact generic type
        // List<SIContact>, not by a raw List.
        gb.registerTypeAdapter(new TypeToken<List<SIContact>>() {}.getType(), new ClientUtils.ContactsListDeserializer());
        gb.registerTypeAdapter(new TypeToken<List<DocumentText>>() {}.getType(), new DocumentTextListSerializer());

        gb.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());

        // The anonymous subclass supplies the LayoutService the serializer asks for, here a new
        // SILayoutService.
        gb.registerTypeAdapter(Layout.class, new LayoutSerializer()
        {
            @Override
            protected LayoutService getLayoutService()
            {
                return SILayoutService.create();
            }
        });

        gb.registerTypeAdapter(DiscountType.class, new DiscountTypeSerializer());
        gb.registerTypeAdapter(Language.class, new LanguageSerializer());
        gb.registerTypeAdapter(VatIncluded.class, new VatIncludedSerializer());

        gb.registerTypeAdapter(Merchandise.Type.class, new PositionTypeSerializer());
        gb.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
        gb.registerTypeAdapter(DisplayType.class, new DisplayTypeSerializer());
        gb.registerTypeAdapter(DiscountType.class, new DiscountTypeSerializer());
        gb.registerTypeAdapter(Signature.class, new SISignatureSerializer());
        gb.registerTypeAdapter(Merchandise.class, new PositionSerializer());
        return gb;
    }

    /**
     * Listener contract for document results. The onError and onCancelled calls made by the
     * handlers come from ContextEnabled.
     */
    public interface DocumentServicable extends ContextEnabled
    {
        /**
         * Called after a fetched full document has been merged into the caller's own object.
         */
        void onDocumentUpdatedToComplete(SIDocument complete);

        /**
         * Called after a create, with the caller's document now holding the server id, and also
         * after a successful edit.
         */
        void onDocumentCreatedResponse(SIDocument doc);

        void onDefaultDocumentFetched(SIDocument filled);

        void onNewDocumentListFetched(ResponseList<? extends SIDocument> items);

        void onNextDocumentListBatchFetched(ResponseList<? extends SIDocument> items);

        /**
         * Called once the layout fetch has replaced the document's layout_id with the matching
         * full Layout.
         */
        void onDocumentLayoutUpdated(Layout layout);
    }

    /**
     * Requests a new creation of the document to the backend.
     */
    public void startRequestCreateDocument(SIDocument doc)
    {
        // A call made while another request is pending is dropped silently, and no listener hears
        // of it.
        if (mIsRunning == false) {
            mIsRunning = true;
            SIRequestBuilder rb = SIRequestBuilder.create();

            // Every outcome clears mIsRunning so the next request can start. A cancel clears it
            // without telling listeners.
            rb.addCallback(new Responsable()
            {
                @Override
                public void onCancelled(ResponseInfo resInfo)
                {
                    mIsRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String msg)
                {
                    for (DocumentServicable doc : getCallback()) {
                        doc.onError(resApi, msg);
                    }
                    mIsRunning = false;
                }

                @Override
                public void onResult(ResponseInfo resApi, String resp)
                {
                    // The create response is read with createDocumentDataGsonBuilder rather than
                    // the subclass builder. Only its id and error fields are used.
                    GsonBuilder gb = createDocumentDataGsonBuilder();
                    Gson gson = gb.create();

                    ResponseId ri = gson.fromJson(resp, ResponseId.class);

                    // On success, the passed-in document object itself gets the server id, so the
                    // caller and the listeners share the updated instance. On failure, the server
                    // message is shown as a toast and no listener is called.
                    if (!ri.isError()) {
                        doc.setId(ri.getId());

                        for (DocumentServicable doci : getCallback()) {
                            doci.onDocumentCreatedResponse(doc);
                        }
                    }
                    else {
                        SimpleBus.getBus().post(new EventShowToast(ri.errormessage));
                    }
                    mIsRunning = false;
                }
            });

            // The endpoint is the subclass base plus a suffix; for example, a base of "doc"
            // becomes "doc/add".
            rb.setEndpoint(getEndpoint() + "/add");
            setCreateBodyParams(doc, rb);

            rb.setMethod(RequestMethod.POST);
            rb.build().execute();
        }
    }

    /**
     * Sends the document's edits to base/edit, with its id as the "id" path parameter. An id of 0
     * raises WrongPathParamsException before anything is sent. On success it posts an action-bar
     * refresh, flags the document's status to reload lists, and reports through
     * onDocumentCreatedResponse. On failure it only shows a toast.
     */
    public void startRequestUpdateDocument(SIDocument doc) throws WrongPathParamsException
    {
        if (mIsRunning == false) {
            mIsRunning = true;
            SIRequestBuilder rb = SIRequestBuilder.create();

            // The flag is reset before throwing; otherwise the exception would leave every later
            // request blocked.
            if (doc.getId() == 0) {
                mIsRunning = false;
                throw new WrongPathParamsException("document id must not be zero");
            }

            rb.addCallback(new Responsable()
            {
                @Override
                public void onCancelled(ResponseInfo resInfo)
                {

                    // Unlike a cancelled create, a cancelled edit is passed on to every listener.
                    for(DocumentServicable doc : getCallback()){
                        doc.onCancelled();
                    }
                    mIsRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String msg)
                {
                    for (DocumentServicable doc : getCallback()) {
                        doc.onError(resApi, msg);
                    }
                    mIsRunning = false;
                }

                @Override
                public void onResult(ResponseInfo resApi, String resp)
                {
                    Gson gson = getGsonBuilder().create();

                    APIResponse ri = gson.fromJson(resp, APIResponse.class);

                    if (!ri.isError()) {
                        SimpleBus.getBus().post(new EventRefreshActionBar());

                        for (DocumentServicable doci : getCallback()) {
                            // StatusNotSetException is swallowed, so a document without a status
                            // still reaches listeners, just without the reload flag.
                            try {
                                doc.getStatus().shouldReloadList(true);
                            } catch (StatusNotSetException e) {
                            }
                            doci.onDocumentCreatedResponse(doc);
                        }
                    }
                    else {
                        SimpleBus.getBus().post(new EventShowToast(ri.errormessage));
                    }
                    mIsRunning = false;
                }
            });

            rb.setEndpoint(getEndpoint() + "/edit");
            // The id is sent as text; for example, id 42 gives the path value "42".
            rb.addPathParam("id", String.valueOf(doc.getId()));

            setEditBodyParams(doc, rb);

            rb.setMethod(RequestMethod.POST);
            rb.build().execute();
        }
    }


    /**
     * Fetches the full document for dd's id from base/get and merges it into dd through
     * FullDocumentResponseHandler. With force true, the request starts even while another is
     * running and sets mIsRunning again, and both handlers then clear the same flag.
     */
    public void startRequestFullDocument(SIDocument dd, boolean force)
    {
        if (mIsRunning == false || force) {
            mIsRunning = true;
            SIRequestBuilder rb = SIRequestBuilder.create();

            rb.addCallback(new FullDocumentResponseHandler(dd));
            rb.setEndpoint(getEndpoint() + "/get");
            rb.addPathParam("id", String.valueOf(dd.getId()));
            rb.setMethod(RequestMethod.GET);

            rb.build().execute();
        }
    }


    /**
     * Fetches default values for a new document. The JSON goes to the subclass through
     * consumeResultDefaultDocument, which can fill a document with setupFieldsWithDefVals.
     */
    public void startRequestDefaultDocument()
    {
        if (mIsRunning == false) {
            mIsRunning = true;

            SIRequestBuilder rb = SIRequestBuilder.create();

            rb.setEndpoint(getDefaultDocumentEndpoint());
            rb.setMethod(RequestMethod.GET);


            rb.addCallback(new Responsable()
            {
                @Override
                public void onCancelled(ResponseInfo resInfo)
                {

                    mIsRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String msg)
                {
                    for (DocumentServicable doc : getCallback()) {
                        doc.onError(resApi, msg);
                    }
                    mIsRunning = false;
                }

                @Override
                public void onResult(ResponseInfo resApi, String json)
                {
                    consumeResultDefaultDocument(json);
                    mIsRunning = false;
                }
            });

            rb.build().execute();
        }
    }

    /**
     * Base for list-response handlers. A subclass that overrides onResult without calling super
     * leaves mIsRunning set, so later requests are dropped. Errors go to every listener, and a
     * cancel only clears the flag.
     */
    protected abstract class DocumentsResponseBase implements Responsable
    {
        @Override
        public void onResult(ResponseInfo resApi, String resp)
        {
            mIsRunning = false;
        }

        @Override
        public void onError(ResponseInfo resApi, String msg)
        {
            for (DocumentServicable doc : getCallback()) {
                doc.onError(resApi, msg);
            }

            mIsRunning = false;
        }

        @Override
        public void onCancelled(ResponseInfo resInfo)
        {
            mIsRunning = false;
        }
    }

    /**
     * Handles the /get response for one document by copying the server's fields into the caller's
     * own object, so references held elsewhere see the full data.
     */
    private class FullDocumentResponseHandler implements Responsable
    {
        /**
         * The caller's document, which is updated in place rather than replaced.
         */
        private SIDocument _document;

        public FullDocumentResponseHandler(SIDocument dd)
        {
            _document = dd;
        }

        @Override
        public void onResult(ResponseInfo resApi, String resp)
        {
            // The subclass type token lets Gson build the concrete document class inside
            // ResponseItem.
            Type tt = getResponseItemTypeToken();
            GsonBuilder gb = getGsonBuilder();
            Gson gson = gb.create();


            ResponseItem<SIDocument> respInv = gson.fromJson(resp, tt);

            // The flag is cleared before the merge and the layout fetch, so a new request may
            // start while listeners are still being notified.
            mIsRunning = false;


            if (!respInv.isError()) {
                try {
                    // The client is saved before updateShallow and written back to client_id
                    // afterwards, so the caller's client instance survives the merge. If getClient
                    // throws, the merge and the complete flag are both skipped and the exception
                    // is reported.
                    Client cli = _document.getClient();
                    SIDocument doc = respInv.getItem();

                    updateShallow(_document, doc);

                    _document.isComplete(true);
                    _document.client_id = cli;

                } catch (ClientNotSetException e) {
                    Analytics.reportException(e);
                }

                // The layout fetch runs without being awaited. onDocumentUpdatedToComplete below
                // can reach listeners while layout_id is still the stub, and
                // onDocumentLayoutUpdated follows when the layouts arrive.
                if (_document.layout_id != null) {
                    LayoutService ls = SILayoutService.createForDelagate(new LayoutService.LayoutServicable()
                    {

                        @Override
                        public boolean isNullContext()
                        {
                            return false;
                        }

                        @Override
                        public void onCancelled()
                        {
                            for (DocumentServicable doci : getCallback()) {
                                doci.onCancelled();
                            }
                        }

                        @Override
                        public void onError(@NonNull ResponseInfo resInfo, @Nullable String msg)
                        {
                            for (DocumentServicable doci : getCallback()) {
                                doci.onError(resInfo, msg);
                            }
                        }

                        @Override
                        public void onLayoutsUpdated(List<Layout> layouts)
                        {
                            // Layouts are matched by id; for example, a stub with id 3 is swapped
                            // for the list entry with id 3. With no match, the stub stays and
                            // listeners are still notified.
                            if (_document.layout_id != null) {
                                for (Layout llt : layouts) {
                                    if (_document.layout_id.id == llt.id) {
                                        _document.layout_id = llt;
                                        break;
                                    }
                                }
                                for (DocumentServicable doci : getCallback()) {
                                    doci.onDocumentLayoutUpdated(_document.layout_id);
                                }
                            }
                        }
                    });
                    ls.startRequestFetchLayouts();
                }


                for (DocumentServicable doc : getCallback()) {
                    doc.onDocumentUpdatedToComplete(_document);
                }
                // Besides the listeners, the change is posted on the bus with this handler as the
                // sender.
                SimpleBus.getBus().post(new EventDocumentChanged(this, _document));
            }
            else {
                // On a server error no listener is called; only a toast is shown.
                SimpleBus.getBus().post(new EventShowToast(respInv.errormessage));
            }
        }

        @Override
        public void onCancelled(ResponseInfo resInfo)
        {
            mIsRunning = false;
        }


        @Override
        public void onError(ResponseInfo resApi, String msg)
        {
            for (DocumentServicable doc : getCallback()) {
                doc.onError(resApi, msg);
            }
            mIsRunning = false;
        }
    }

    /**
     * Fills a new document from the default-document response and marks it complete. If a layout
     * came back, onDefaultDocumentFetched is sent only after the layouts arrive and the stub is
     * replaced; a failed or cancelled layout fetch sends onError or onCancelled instead. Without a
     * layout, listeners are told at once.
     */
    protected void setupFieldsWithDefVals(final SIDocument def, ResponseDefaultDocument resp)
    {
        // set all document fields by default values
        def.layout_id = resp.layout_id;


        def.setDate(resp.date);
        def.due = resp.due;

        def.currency = resp.currency;
        // The server's next_number becomes this document's number.
        def.number = resp.next_number;
        def.texts = resp.texts;
        def.vat_included = resp.vat_included;
        def.language = resp.language;
        def.setSignature(SISignatureService.create().getDefault());
        // The discount type is always set to percent, not taken from the response.
        def.discount_type = DiscountType.PERCENT;
        def.setPositionDefaults(resp.position);
        def.isComplete(true);

        if (def.layout_id != null) {
            LayoutService ls = SILayoutService.createForDelagate(new LayoutService.LayoutServicable()
            {

                @Override
                public boolean isNullContext()
                {
                    return false;
                }

                @Override
                public void onCancelled()
                {
                    for (DocumentServicable doci : getCallback()) {
                        doci.onCancelled();
                    }
                }

                @Override
                public void onError(@NonNull ResponseInfo resInfo, @Nullable String msg)
                {
                    for (DocumentServicable doci : getCallback()) {
                        doci.onError(resInfo, msg);
                    }
                }

                @Override
                public void onLayoutsUpdated(List<Layout> layouts)
                {
                    if (def.layout_id != null) {
                        for (Layout llt : layouts) {
                            if (def.layout_id.id == llt.id) {
                                def.layout_id = llt;
                                break;
                            }
                        }
                        for (DocumentServicable doci : getCallback()) {
                            doci.onDefaultDocumentFetched(def);
                        }
                    }
                }
            });
            ls.startRequestFetchLayouts();
        }
        else {
            for (DocumentServicable doci : getCallback()) {
                doci.onDefaultDocumentFetched(def);
            }
        }
    }

    /**
     * Copies each field of the fetched doc into document through its setter, keeping the target
     * instance. A ClientNotSetException or LayoutNotSetException is reported and only that field
     * is skipped. A failing date or due date is skipped silently, and the remaining fields are
     * still copied.
     */
    protected void updateShallow(SIDocument document, SIDocument doc)
    {
        // update shallow
        document.setId(doc.getId());
        document.setNumber(doc.getNumber());
        try {
            document.setClient(doc.getClient());
        } catch (ClientNotSetException e) {
            Analytics.reportException(e);
        }

        document.setClientAddressId(doc.getClientAddressId());
        document.setClientContactId(doc.getClientContactId());

        document.setCurrency(doc.getCurrency());
        document.setTitle(doc.getTitle());
        document.setPeriod(doc.getPeriod());
        try {
            document.setDate(doc.getDate());
        } catch (SIDocument.SIDocumentException e) {

        }

        try {
            document.setDue(doc.getDueDate());
        } catch (SIDocument.SIDocumentException e) {

        }
        document.setDiscount(doc.getDiscount());
        document.setDiscountType(doc.getDiscountType());
        document.setConditions(doc.getConditions());
        document.setIntroduction(doc.getIntroduction());
        document.setLanguage(doc.getLanguage());
        document.setVatIncluded(doc.getVatIncluded());
        document.setTotalAmount(doc.getTotalAmount());

        document.setPages(doc.getPages());
        document.setPositions(doc.getPositions());
        try {
            document.setLayout(doc.getLayout());
        } catch (LayoutNotSetException e) {
            Analytics.reportException(e);
        }
        document.setLayoutOptions(doc.getLayoutOptions());
        document.setSignature(doc.getSignature());
        document.setTexts(doc.getTexts());
        document.setFreetexts(doc.getFreetexts());

        document.setClientName(doc.getClientName());
    }

    /**
     * Requests one page of ten items from base/list, sorted by number in descending order and
     * filtered by the tab. The given callback must clear mIsRunning, as DocumentsResponseBase
     * does, or later requests are dropped.
     */
    protected void doStartRequest(TabEnabled tab, int next, HashMap<String, String> args, Responsable callback)
    {
        if (mIsRunning == false) {
            mIsRunning = true;
            // Locale.US keeps the page number in plain ASCII digits whatever the device locale;
            // for example, next 2 gives "/list/limit/10/page/2/sort/number/sorttype/desc".
            String nextargs = String.format(Locale.US, "/list/limit/10/page/%d/sort/number/sorttype/desc", next);

            String link = getEndpoint() + nextargs;
            SIRequestBuilder rb = SIRequestBuilder.create();

            rb.addCallback(callback);
            rb.setEndpoint(link);
            // The filter value is "status:" followed by the tab's own rendering of args.
            String param = "status:" + tab.filterAsPathParam(args);

            rb.addPathParam("filter", param);

            rb.build().execute();
        }
    }
}
