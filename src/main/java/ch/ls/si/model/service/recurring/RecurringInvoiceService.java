/*
 * Wraps the recurring-invoice API calls (default invoice, full document, add, edit and paged
 * listing), builds each with SIRequestBuilder, parses the reply with Gson and broadcasts the
 * result to every registered RecurringInvoiceServiceCallback. One mIsRunning flag lets only one
 * request run at a time; starting another while it is set calls the no-argument onCancelled() on
 * the listeners instead, unless a forced full-document fetch is requested. The handlers clear the
 * flag before notifying listeners. Listing position lives in mLastPage and mPages: a refresh
 * resets them and each parsed page overwrites them. startRequestMoreItems stops once they are
 * equal. Instances come only from create, which rejects a null callback.
 */
package ch.ls.si.model.service.recurring;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.Currency;
import ch.ls.core.model.Language;
import ch.ls.core.model.Layout;
import ch.ls.core.model.Signature;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.serializer.CurrencySerializer;
import ch.ls.core.model.serializer.LayoutSerializer;
import ch.ls.core.model.serializer.LocalDateSerializer;
import ch.ls.core.model.service.LayoutService;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Client;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.DisplayType;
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
import ch.ls.si.model.service.SILayoutService;
import ch.ls.si.model.service.recurring.req_add.RequestRecurringInvoice;
import ch.ls.si.model.service.recurring.resp_default.ResponseDefaultRecurringInvoice;
import ch.ls.si.model.service.recurring.resp_default.deserializer.ProcessOptionJsonDeserializer;
import ch.ls.si.model.service.recurring.resp_get.ResponseGetRecurringInvoice;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceProcessOption;
import ch.ls.si.model.utils.ClientUtils;
import ch.ls.si.utilities.exceptions.BaseException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class RecurringInvoiceService {

    /**
     * Log tag used by the listing requests.
     */
    private static final String TAG = RecurringInvoiceService.class.getSimpleName();

    /**
     * This is the last page fetched by the service. It will be updated every time
     * more recurring invoices get fetched. It will be reset if the listing is refreshed.
     */
    private int mLastPage = 0;
    /**
     * Page count reported by the last parsed list response. The value -1 can never equal mLastPage
     * 0, so a load-more before any list arrives still proceeds. After page 3 of 3 both are 3 and
     * load-more stops.
     */
    private int mPages = -1;

    /**
     * Shared by every request kind, so a listing, an add and an edit cannot overlap; it is set
     * when a request starts and cleared in that request's handlers.
     */
    private boolean mIsRunning;

    /**
     * This set contains all callbacks requiring updating on changes
     * this class should callback those interfaces if the data is updated
     */
    @NonNull
    private NoNullSet<RecurringInvoiceServiceCallback> mCallback = new NoNullSet<>();

    /**
     * Private, so construction goes through create's null check; the set starts holding just this
     * callback.
     */
    private RecurringInvoiceService(@NonNull RecurringInvoiceServiceCallback callback) {
        mCallback.add(callback);
    }

    /**
     * Fires an API request fetching the default recurring invoice.
     */
    public void startRequestDefaultRecurringInvoice() {
        // A busy service drops this request rather than queueing it and reports that through
        // onCancelled() with no argument.
        if(mIsRunning) {
            for(RecurringInvoiceServiceCallback delegate: mCallback)
                delegate.onCancelled();
        } else {
            mIsRunning = true;

            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.setEndpoint("defaults/invoice");
            builder.setMethod(RequestMethod.GET);
            // The cancel branch of this handler only clears the flag and notifies no listener,
            // unlike startRequestFullDocument's handler.
            builder.addCallback(new Responsable() {
                @Override
                public void onCancelled(ResponseInfo error) {
                    mIsRunning = false;
                }
                @Override
                public void onResult(ResponseInfo error, String result) {
                    // The default-invoice reply needs a custom deserializer for
                    // ResponsePieceProcessOption, so this request builds its own Gson instead of a
                    // plain one.
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(ResponsePieceProcessOption.class, new ProcessOptionJsonDeserializer());
                    Gson gson = builder.create();

                    ResponseDefaultRecurringInvoice responseRecurringInvoice = gson.fromJson(result, ResponseDefaultRecurringInvoice.class);
                    // The parsed response object is turned into the domain RecurringInvoice before
                    // any listener sees it.
                    RecurringInvoice invoice = new RecurringInvoice(responseRecurringInvoice);

                    // Cleared before notifying, so a listener can start another request from
                    // onDefaultRecurringInvoiceFetched without being cancelled.
                    mIsRunning = false;

                    for(RecurringInvoiceServiceCallback callback: getCallbacks())
                        callback.onDefaultRecurringInvoiceFetched(invoice);
                }
                @Override
                public void onError(ResponseInfo resApi, String result) {
                    // The ResponseInfo and raw body go to every listener unparsed.
                    mIsRunning = false;

                    for(RecurringInvoiceServiceCallback callback: getCallbacks())
                        callback.onError(resApi, result);
                }
            });
            builder.build().execute();
        }
    }

    /**
     * Fires an api request and fetches the full recurring invoice.
     * @param recurringInvoice the invoice to fetch the full data for.
     * @param overrideIsRunning start the request even if another one is running.
     */
    public void startRequestFullDocument(RecurringInvoice recurringInvoice, boolean overrideIsRunning) {
        // check if service is already running -> if true cancel
        if(mIsRunning && !overrideIsRunning) {
            // With the flag set and no override, listeners get onCancelled(), and the following
            // condition is false as well, so nothing is sent.
            for(RecurringInvoiceServiceCallback callback: mCallback)
                callback.onCancelled();
        }

        // start unless already running, or if forced
        if(!mIsRunning || overrideIsRunning) {
            // start service
            mIsRunning = true;

            // When forced, the earlier request keeps running, and whichever handler runs first
            // clears the shared flag while the other request may still be pending.
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.setEndpoint("invoice/get");
            // recurringInvoice must not be null, because getId() is called on it; only its id is
            // sent.
            builder.addPathParam("id", String.valueOf(recurringInvoice.getId()));
            builder.setMethod(RequestMethod.GET);
            builder.addCallback(new Responsable() {
                @Override
                public void onResult(ResponseInfo error, String result) {
                    // TypeToken keeps the generic ResponseItem<ResponseGetRecurringInvoice> type,
                    // which a plain class literal loses to erasure.
                    Type type = new TypeToken<ResponseItem<ResponseGetRecurringInvoice>>(){}.getType();
                    Gson gson = new Gson();
                    ResponseItem<ResponseGetRecurringInvoice> respInv = gson.fromJson(result, type);
                    mIsRunning = false;

                    // A body delivered through onResult can still carry an error flag; in that
                    // case listeners get onError with the original ResponseInfo and raw text.
                    if(!respInv.isError()) {
                        // Each listener receives its own RecurringInvoice built from the same
                        // parsed item.
                        for(RecurringInvoiceServiceCallback callback: getCallbacks())
                            callback.onFullRecurringInvoiceFetched(new RecurringInvoice(respInv.getItem()));
                    } else {
                        for(RecurringInvoiceServiceCallback callback: getCallbacks())
                            callback.onError(error, result);
                    }
                }
                @Override
                public void onError(ResponseInfo error, String result) {
                    mIsRunning = false;
                    for(RecurringInvoiceServiceCallback callback: getCallbacks())
                        callback.onError(error, result);
                }
                // This request forwards cancellation to the listeners with the ResponseInfo, while
                // default, add and edit only clear the flag.
                @Override
                public void onCancelled(ResponseInfo error) {
                    mIsRunning = false;
                    for(RecurringInvoiceServiceCallback callback: getCallbacks())
                        callback.onCancelled(error);
                }
            });
            builder.build().execute();
        }
    }

    /**
     * Fires a request to add a new recurring invoice.
     *
     * @param recurringInvoice the recurring invoice object serving as new model.
     */
    public void startRequestAddRecurringInvoice(RecurringInvoice recurringInvoice) {
        // Same one-request-at-a-time rule as the default-invoice fetch.
        if(mIsRunning) {
            for(RecurringInvoiceServiceCallback delegate: mCallback)
                delegate.onCancelled();
        } else {
            mIsRunning = true;

            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.setEndpoint("invoice/add");
            builder.setMethod(RequestMethod.POST);
            // The POST body is the JSON of a RequestRecurringInvoice built from the domain object,
            // not the domain object itself.
            builder.setBodyParams(new Gson().toJson(new RequestRecurringInvoice(recurringInvoice)));
            builder.addCallback(new Responsable() {
                @Override
                public void onCancelled(ResponseInfo error) {
                    mIsRunning = false;
                }
                @Override
                public void onResult(ResponseInfo error, String result) {
                    // Only the generic APIResponse envelope is parsed, and listeners receive that
                    // envelope rather than an invoice.
                    APIResponse response = new Gson().fromJson(result, APIResponse.class);
                    mIsRunning = false;

                    if(!response.isError()) {
                        for (RecurringInvoiceServiceCallback callback : getCallbacks()) {
                            callback.onRecurringInvoiceAdded(response);
                        }
                    } else {
                        for(RecurringInvoiceServiceCallback callback: getCallbacks())
                            callback.onError(error, result);
                    }
                }
                @Override
                public void onError(ResponseInfo resApi, String result) {
                    mIsRunning = false;
                    for(RecurringInvoiceServiceCallback callback: getCallbacks())
                        callback.onError(resApi, result);
                }
            });
            builder.build().execute();
        }
    }

    /**
     * Fires a request to update an existing recurring invoice. Does nothing if it is null.
     *
     * @param recurringInvoice the recurring invoice object holding the updated data.
     */
    public void startRequestUpdateRecurringInvoice(@Nullable RecurringInvoice recurringInvoice) {
        // A null invoice is ignored entirely, with no request, no cancellation and no callback.
        if(recurringInvoice != null) {
            if (mIsRunning) {
                for (RecurringInvoiceServiceCallback delegate : mCallback)
                    delegate.onCancelled();
            } else {
                mIsRunning = true;

                SIRequestBuilder builder = SIRequestBuilder.create();
                builder.setEndpoint("invoice/edit");
                // The id goes in a path parameter, while the body uses the same request shape as
                // add.
                builder.addPathParam("id", String.valueOf(recurringInvoice.getId()));
                builder.setMethod(RequestMethod.POST);
                builder.setBodyParams(new Gson().toJson(new RequestRecurringInvoice(recurringInvoice)));
                builder.addCallback(new Responsable() {
                    @Override
                    public void onCancelled(ResponseInfo error) {
                        mIsRunning = false;
                    }

                    @Override
                    public void onResult(ResponseInfo error, String result) {
                        APIResponse response = new Gson().fromJson(result, APIResponse.class);
                        mIsRunning = false;

                        if (!response.isError()) {
                            for (RecurringInvoiceServiceCallback callback : getCallbacks()) {
                                callback.onRecurringInvoiceUpdated(response);
                            }
                        } else {
                            for (RecurringInvoiceServiceCallback callback : getCallbacks())
                                callback.onError(error, result);
                        }
                    }

                    @Override
                    public void onError(ResponseInfo resApi, String result) {
                        mIsRunning = false;
                        for (RecurringInvoiceServiceCallback callback : getCallbacks())
                            callback.onError(resApi, result);
                    }
                });
                builder.build().execute();
            }
        }
    }


    /**
     * The next page is one past the last fetched page. After a refresh that is 1; after the server
     * reports page 3 it is 4.
     */
    public int getNextPagePosition() {
        return mLastPage + 1;
    }

    /**
     * Returns the live callback set itself, not a copy; every notification loop in this class
     * iterates it.
     */
    @NonNull
    public Collection<RecurringInvoiceServiceCallback> getCallbacks() {
        return mCallback;
    }

    /**
     * Thrown when the service cannot be created.
     */
    public static class RecurringInvoiceServiceException extends BaseException {
        public RecurringInvoiceServiceException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Creates a new recurring invoice service with the given callback.
     *
     * @return New instance of RecurringInvoiceService
     */
    public static RecurringInvoiceService create(RecurringInvoiceServiceCallback callback) throws RecurringInvoiceServiceException {
        // The check runs before construction so a service never starts with a null listener; the
        // failure is a RecurringInvoiceServiceException rather than a null return.
        if (callback == null)
            throw new RecurringInvoiceServiceException("callback can not be null");

        return new RecurringInvoiceService(callback);
    }

    /**
     * Fires an API request fetching the next page of listings for the specified TabEnabled,
     * unless the last page has already been fetched.
     *
     * @param type the type to fetch,
     * @param nextPosition only logged; the next page is tracked by the service
     * @param filter only logged
     */
    public void startRequestMoreItems(TabEnabled type, int nextPosition, HashMap<String, String> filter) {
        Log.d(TAG, "tab=" + type + " next=" + nextPosition + " filter+" + filter);
        // Page 2 of 5 leads to a request for page 3, while page 5 of 5 sends nothing and fires no
        // callback at all.
        if(mLastPage != mPages) {
            // The anonymous Callback supplies only the success step; parsing, page bookkeeping,
            // errors and cancellation come from Callback.
            startRequestItems(type, filter, new Callback() {
                @Override
                protected void onResultSuccess(ResponseList<RecurringInvoice> cus) {
                    // inform all callbacks
                    for (RecurringInvoiceServiceCallback callback : getCallbacks())
                        callback.onResultRequestMoreItems(cus);
                }
            });
        }
    }

    /**
     * Fires an API request fetching the first page of listings and resets the page position.
     *
     * @param type the type to fetch.
     * @param filter only logged
     */
    public void startRequestRefreshListItems(TabEnabled type, HashMap<String, String> filter) {
        Log.d(TAG, "tab=" + type + " filter+" + filter);

        // reset the last page information
        mLastPage = 0;
        // The reset happens even if startRequestItems then cancels because another request is
        // busy, so the next listing asks for page 1 whatever happens.
        mPages = -1;

        startRequestItems(type, filter, new Callback() {
            @Override
            protected void onResultSuccess(ResponseList<RecurringInvoice> cus) {
                for (RecurringInvoiceServiceCallback callback : getCallbacks())
                    callback.onResultRefreshListItems(cus);
            }
        });
    }

    /**
     * Fires an API request fetching a page of listings for the specified TabEnabled.
     *
     * @param type the type to fetch,
     * @param filter not used in the request
     */
    private void startRequestItems(TabEnabled type, HashMap<String, String> filter, Responsable responsable) {
        // check if service is already running -> if true cancel
        if(mIsRunning) {
            // When busy, the responsable is never registered, so neither refresh nor load-more
            // listeners hear of the request except through onCancelled().
            for(RecurringInvoiceServiceCallback delegate: mCallback)
                delegate.onCancelled();
        } else {
            // start service
            mIsRunning = true;

            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(responsable);
            builder.setEndpoint("invoice/list");
            // fetch recurring invoices only
            builder.addPathParam("recurring", "1");
            // Newest first by date.
            builder.addPathParam("sorttype", "desc");
            builder.addPathParam("sort", "date");
            // The tab's id becomes the status filter value, so id 2 gives "status:2"; the filter
            // map plays no part in the query.
            builder.addPathParam("filter", "status:" + type.getId());
            // Fixed page size of 20 items.
            builder.addPathParam("limit", "20");
            // The page comes from mLastPage at call time, not from any position the caller passed
            // in.
            builder.addPathParam("page", String.valueOf(getNextPagePosition()));

            builder.build().execute();
        }
    }


    /**
     * Base handler for listing replies. It builds a Gson with the domain adapters, parses one
     * ResponseList page and stores its page and page count. It then clears mIsRunning and passes
     * the list to onResultSuccess. As an inner class it writes the enclosing service's fields
     * directly.
     */
    private abstract class Callback implements Responsable {

        @Override
        public void onResult(ResponseInfo error, String result) {
            // A fresh Gson is configured for every reply; the adapters map nested fields such as
            // client, contacts, texts, positions, enums, dates and layout into domain types.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Client.class, new ClientSerializer());
            builder.registerTypeAdapter(Currency.class, new CurrencySerializer());
            builder.registerTypeAdapter(new TypeToken<List<SIContact>>(){}.getType(), new ClientUtils.ContactsListDeserializer());
            builder.registerTypeAdapter(new TypeToken<List<DocumentText>>(){}.getType(), new DocumentTextListSerializer());
            builder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
            // Layout parsing gets its LayoutService through this hook, here
            // SILayoutService.create().
            builder.registerTypeAdapter(Layout.class, new LayoutSerializer() {
                @Override
                protected LayoutService getLayoutService() {
                    return SILayoutService.create();
                }
            });
            builder.registerTypeAdapter(DiscountType.class, new DiscountTypeSerializer());
            builder.registerTypeAdapter(Language.class, new LanguageSerializer());
            builder.registerTypeAdapter(VatIncluded.class, new VatIncludedSerializer());

            builder.registerTypeAdapter(Merchandise.Type.class, new PositionTypeSerializer());
            builder.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
            builder.registerTypeAdapter(DisplayType.class, new DisplayTypeSerializer());
            builder.registerTypeAdapter(DiscountType.class, new DiscountTypeSerializer());
            builder.registerTypeAdapter(Signature.class, new SISignatureSerializer());
            builder.registerTypeAdapter(Merchandise.class, new PositionSerializer());

            // Frequency arrives as a JSON primitive mapped through fromInt, and a numeric string
            // also passes getAsInt. An object or array becomes null instead of failing the parse.
            builder.registerTypeAdapter(RecurringInvoice.Frequency.class, new JsonDeserializer<RecurringInvoice.Frequency>() {
                @Override
                public RecurringInvoice.Frequency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    if(json.isJsonPrimitive())
                        return RecurringInvoice.Frequency.fromInt(json.getAsInt());
                    else
                        return null;
                }
            });

            // Status follows the same rule through fromKey.
            builder.registerTypeAdapter(RecurringInvoice.Status.class, new JsonDeserializer<RecurringInvoice.Status>() {
                @Override
                public RecurringInvoice.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    if(json.isJsonPrimitive())
                        return RecurringInvoice.Status.fromKey(json.getAsInt());
                    else
                        return null;
                }
            });


            Gson gson = builder.create();
            Type t = new TypeToken<ResponseList<RecurringInvoice>>(){}.getType();

            ResponseList<RecurringInvoice> cus= gson.fromJson(result, t);

            // Bookkeeping is stored before onResultSuccess, so listeners already see the updated
            // next page; a reply of page 2 of 4 makes the next request ask for page 3.
            mLastPage = cus.page;
            mPages = cus.pages;
            // Cleared before listeners run, so a listener can call startRequestMoreItems from its
            // handler without hitting the busy check.
            mIsRunning = false;

            onResultSuccess(cus);
        }

        @Override
        public void onError(ResponseInfo error, String result) {
            // The page counters stay unchanged on error, so a retry asks for the same page again.
            mIsRunning = false;
            for(RecurringInvoiceServiceCallback callback: getCallbacks())
                callback.onError(error, result);
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            mIsRunning = false;

            for(RecurringInvoiceServiceCallback callback: getCallbacks())
                callback.onCancelled(error);
        }

        /**
         * Subclasses decide which listener method receives the parsed page: refresh or load-more.
         */
        protected abstract void onResultSuccess(ResponseList<RecurringInvoice> cus);
    }

    /**
     * Results are broadcast to all registered listeners, not only the one whose action started the
     * request.
     */
    public interface RecurringInvoiceServiceCallback extends ContextEnabled {
        /**
         * Carries the request layer's ResponseInfo; the busy-service case instead calls
         * onCancelled() with no argument.
         */
        void onCancelled(ResponseInfo error);

        void onResultRefreshListItems(ResponseList<RecurringInvoice> items);
        void onResultRequestMoreItems(ResponseList<RecurringInvoice> items);

        void  onDefaultRecurringInvoiceFetched(RecurringInvoice invoice);

        void onRecurringInvoiceAdded(APIResponse response);

        void onRecurringInvoiceUpdated(APIResponse response);

        void onFullRecurringInvoiceFetched(RecurringInvoice recurringInvoice);

        /**
         * Gets request-layer failures, and for the full-document, add and edit requests also
         * bodies whose error flag is set; result is the raw response text.
         */
        void onError(@NonNull ResponseInfo error, String result);
    }
}
