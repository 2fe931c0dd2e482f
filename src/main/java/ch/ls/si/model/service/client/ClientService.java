/*
 * Runs the client HTTP requests (list, paged list, single fetch, defaults, create, edit and
 * delete) and parses each reply with Gson, using type adapters registered for that request. Each
 * outcome is passed to every registered ClientServicable. The single mRunning flag lets only one
 * guarded request run at a time: fetch, defaults, save, create and the paged list requests return
 * at once while it is set, and their handlers clear it on result, error or cancel. The plain list
 * request merges replies into the cached, name-sorted mClients list, which fromKey also reads and
 * extends.
 */
package ch.ls.si.model.service.client;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.Language;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Client;
import ch.ls.si.model.SICountry;
import ch.ls.si.model.enums.Gender;
import ch.ls.si.model.response.ResponseDefaultClient;
import ch.ls.si.model.serializer.ClientTypeSerializer;
import ch.ls.si.model.serializer.GenderSerializer;
import ch.ls.si.model.serializer.LanguageSerializer;
import ch.ls.si.model.serializer.SICountrySerializer;
import ch.ls.si.model.service.SIClientService;
import ch.ls.si.model.utils.ClientUtils;
import ch.ls.si.view.client.list.ClientsListStickyHeaderFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class ClientService {

    private static final String TAG = ClientService.class.getSimpleName();

    /**
     * Supplies the builder used by startRequestDelete; the other requests build their own with
     * SIRequestBuilder.create().
     */
    abstract protected SIRequestBuilder getRequestBuilder();

    //region Request

    /**
     * START request of client list
     */
    public void startRequestClientsList() {
        // Neither checks nor sets the running flag, so it can run alongside any guarded request.
        SIRequestBuilder builder = SIRequestBuilder.create();
        builder.setEndpoint("client/list");
        builder.addPathParam("sort","name");
        builder.setMethod( RequestMethod.GET);
        builder.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {

                // The anonymous TypeToken subclass keeps the generic ResponseList<Client> type at
                // runtime, so Gson builds Client items instead of maps.
                Type type = new TypeToken<ResponseList<Client>>() {
                }.getType();
                final GsonBuilder gsonBuilder = new GsonBuilder();
                ClientUtils.registerTypeAdaptersGetClientsList(gsonBuilder);
                ResponseList<Client> respClients = gsonBuilder.create().fromJson(result, type);
                // The page is merged into the stored list before callbacks run, so they receive
                // the stored sorted list rather than the raw response. Error responses are not
                // merged. This request never sets the running flag, so it leaves it untouched.
                if (!respClients.isError()) {
                    addClients(respClients.getItems());
                    for (ClientServicable callback : mCallbacks){
                        callback.onClientsListUpdated(getClients());
                    }
                } else {
                    for (ClientServicable callback : mCallbacks){
                        callback.onError(error, result);
                    }
                }
            }

            @Override
            public void onError(ResponseInfo error, String result) {
                // A transport error goes to every callback; no merge happens.
                for (ClientServicable callback : mCallbacks){
                    callback.onError(error, result);
                };
            }

            @Override
            public void onCancelled(ResponseInfo error) {
            }
        });
        builder.build().execute();
    }

    /**
     * START request for details of a client - will update shallow values and set flag for complete
     *
     * @param client client to request details for
     */
    public void startRequestFullClient(final Client client) {
        startRequestFullClient(client, false);
    }

    /**
     * START request for details of a client - will update shallow values and set flag for complete
     *
     * @param client client to request details for
     * @param force  start even when service is running
     */
    public void startRequestFullClient(final Client client, boolean force) {
        // Returns without a request for a null client, a client whose id is 0, or, unless force is
        // true, any call made while a guarded request is running.
        if (client == null || client.getId() == 0 || (isRunning() && !force))
            return;

        isRunning(true);

        // build request
        SIRequestBuilder builder = SIRequestBuilder.create();
        builder.addCallback(new Responsable() {

            @Override
            public void onCancelled(ResponseInfo error) {
                isRunning(false);
            }

            @Override
            public void onResult(ResponseInfo error, String result) {
                /// compose models
                Type t = new TypeToken<ResponseItem<Client>>(){}.getType();
                final GsonBuilder gsonBuilder = new GsonBuilder();
                ClientUtils.registerTypeAdaptersGetClient(gsonBuilder);
                ResponseItem<Client> respClient = gsonBuilder.create().fromJson(result, t);
                // The flag is cleared before callbacks run, so a callback may start another
                // guarded request from onClientFetched.
                isRunning(false);
                Client c = respClient.item;
                // A reply without an item leaves every field of the client as it was, except that
                // it is renamed to the localized deleted label, and only when a context was given.
                if (c != null) {
                    updateShallow(client, c);
                } else {
                    if (mContext != null) {
                        client.setName(mContext.getString(R.string.client_deleted));
                    }
                }
                // The client is marked complete in both branches, so a reply without an item also
                // counts as fetched.
                client.isComplete(true);

                for (ClientServicable callback : mCallbacks){
                    // Callbacks get the same object that was passed in, now updated in place, not
                    // the parsed copy.
                    callback.onClientFetched(client);
                };
            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                for (ClientServicable callback : mCallbacks){
                    callback.onError(resApi, result);
                };
                isRunning(false);
            }
        });


        builder.setEndpoint("client/get");
        builder.addPathParam("id", "" + client.getId());
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }

    public void startRequestDelete(final Client client){
        // Unlike the other mutating requests, this one neither checks nor sets the running flag.
        final SIRequestBuilder requestBuilder = getRequestBuilder();
        requestBuilder.setMethod(RequestMethod.POST);
        requestBuilder.setEndpoint("client/delete");
        requestBuilder.addPathParam("id", String.valueOf(client.getId()));
        requestBuilder.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo result, String resp) {
                for (ClientServicable callback : mCallbacks){
                    // Any result counts as success: the body is not parsed, and the client is not
                    // removed from mClients here.
                    callback.onClientDeleted(client);
                }
            }

            @Override
            public void onCancelled(ResponseInfo error) {

            }

            @Override
            public void onError(ResponseInfo error, String result) {
                for (ClientServicable callback : mCallbacks){
                    callback.onError(error, result);
                }
            }
        });
        requestBuilder.build().execute();
    }

    public void startRequestDefaultClient(final Client client) {
        // Returns without a request while any guarded request runs, so the passed client is left
        // unchanged.
        if (isRunning()) {
            return;
        }
        isRunning(true);
        final SIRequestBuilder b = SIRequestBuilder.create();
        b.setEndpoint("defaults/client");
        b.setMethod(RequestMethod.GET);
        b.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                // This local builder shadows the request builder b; it registers adapters for the
                // four field types in the defaults reply.
                final GsonBuilder b = new GsonBuilder();
                b.registerTypeAdapter(Client.ClientType.class, new ClientTypeSerializer());
                b.registerTypeAdapter(Gender.class, new GenderSerializer());
                b.registerTypeAdapter(SICountry.class, new SICountrySerializer());
                b.registerTypeAdapter(Language.class, new LanguageSerializer());
                final ResponseDefaultClient respCli = b.create().fromJson(result, ResponseDefaultClient.class);
                // Only these five fields are written onto the caller's client; all other fields
                // keep their current values.
                client.setNumber(respCli.number);
                client.setType(respCli.type);
                client.setGender(respCli.gender);
                client.setCountry(respCli.country);
                client.setLanguage(respCli.language);
                for (ClientServicable callback : mCallbacks){
                    callback.onDefaultClientFetched(client);
                }
                // The flag is cleared only after callbacks run, so a guarded request started
                // inside onDefaultClientFetched returns without doing anything.
                isRunning(false);
            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                for (ClientServicable callback : mCallbacks){
                    callback.onError(resApi, result);
                };
                isRunning(false);
            }

            @Override
            public void onCancelled(ResponseInfo error) {
                isRunning(false);
            }
        });
        b.build().execute();
    }

    public void startRequestSaveClient(final Client client) {
        if (isRunning()) {
            return;
        }
        isRunning(true);
        final SIRequestBuilder b = SIRequestBuilder.create();
        b.setEndpoint("client/edit");
        b.addPathParam("id", String.valueOf(client.getId()));
        b.setMethod(RequestMethod.POST);
        final GsonBuilder gsonBuilder = new GsonBuilder();
        ClientUtils.registerTypeAdaptersEditClient(gsonBuilder);
        final Gson gson = gsonBuilder.create();
        // The whole client is serialized with the edit adapters and sent as the request body; the
        // id also travels as a path parameter.
        String res = gson.toJson(client);
        b.setBodyParams(res);
        b.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                // The body is only logged; the reply is not parsed and the passed client is not
                // updated from it.
                Log.v(TAG, "result=" + result);
                for (ClientServicable callback : mCallbacks){
                    // The list reset and the refresh event sit inside the loop, so they run once
                    // per registered callback and not at all when none is registered.
                    ClientsListStickyHeaderFragment.reset();
                    SimpleBus.getBus().post(new ClientsListStickyHeaderFragment.EventCustomerListShouldBeRefreshed(this));
                    callback.onClientUploaded(client);
                }
                isRunning(false);
            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                for (ClientServicable callback : mCallbacks){
                    callback.onError(resApi, result);
                };
                isRunning(false);
            }

            @Override
            public void onCancelled(ResponseInfo error) {
                isRunning(false);
            }
        });
        b.build().execute();
    }

    public void startRequestCreateClient(final Client client) {
        if (isRunning()) {
            return;
        }
        isRunning(true);
        final SIRequestBuilder b = SIRequestBuilder.create();
        b.setEndpoint("client/add");
        b.setMethod(RequestMethod.POST);
        final GsonBuilder gsonBuilder = new GsonBuilder();
        ClientUtils.registerTypeAdaptersCreateClient(gsonBuilder);
        final Gson gson = gsonBuilder.create();
        // No id path parameter is sent, unlike the edit request, since the client does not exist
        // on the server yet.
        String res = gson.toJson(client);
        b.setBodyParams(res);
        b.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                Log.v(TAG, "result=" + result);
                for (ClientServicable callback : mCallbacks){
                    // Here the callback runs before the reset and refresh event, the reverse of
                    // the order in startRequestSaveClient.
                    callback.onClientCreated(client);
                    ClientsListStickyHeaderFragment.reset();
                    SimpleBus.getBus().post(new ClientsListStickyHeaderFragment.EventCustomerListShouldBeRefreshed(this));
                }
                isRunning(false);
            }

            @Override
            public void onError(ResponseInfo error, String result) {
                for (ClientServicable callback : mCallbacks){
                    callback.onError(error, result);
                };
                isRunning(false);
            }

            @Override
            public void onCancelled(ResponseInfo error) {
                isRunning(false);
            }
        });
        b.build().execute();
    }

    public void startRequestMoreItems(final int next) {
        // next is the page number inserted into the URL; the reply goes to
        // onNextClientBatchFetched.
        doStartRequest(next, (new RequestMoreItemsResponseHandler()));
    }

    public void startRequestListItems() {
        // Always asks for page 1; the reply goes to onNewClientListFetched.
        doStartRequest(1, (new RequestNewListResponseHandler()));
    }

    //endregion

    //region Helpers

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * The context may be null, and then startRequestFullClient cannot rename a client whose reply
     * has no item.
     */
    public static ClientService createForDelegate(@NonNull ClientServicable callback, @SuppressWarnings("SameParameterValue") @Nullable Context context){
        ClientService service = SIClientService.create();
        service.addCallback(callback);
        service.mContext = context;
        return service;
    }

    //endregion

    //region Helpers

    public Client fromKey(int key) {
        // Searches the stored list linearly; on a miss it logs every stored id and then appends a
        // new Client that has only this id set.
        List<Client> clients = getClients();
        for (Client i : clients) {
            if (i.id == key) return i;
        }
        String message = "there is no object in extent with id=" + key + ". current clients=[";
        for (Client i : clients) {
            message += i.id + ", ";
        }
        message += "]";
        Log.d(TAG, message);
        final Client client = new Client();
        client.setId(key);
        // The placeholder is appended without sorting and stays in the list, so later lookups
        // return it until addClients replaces it with a server item of the same id.
        clients.add(client);
        return client;
    }

    /**
     * Shared by every guarded request; the private isRunning(boolean) is its only writer.
     */
    private boolean mRunning;
    @Nullable
    private Context mContext;

    /**
     * Created lazily by getClients and kept sorted by addClients; fromKey appends to it.
     */
    private ArrayList<Client> mClients;
    /**
     * Created lazily by getCallbacks; the paged handlers read it through that getter, the other
     * handlers read the field directly.
     */
    private NoNullSet<ClientServicable> mCallbacks;

    public ArrayList<Client> getClients() {
        if (mClients == null) {
            mClients = new ArrayList<>();
        }
        return mClients;
    }

    public Comparator<? super Listable> getComparator() {
        return new Comparator<Listable>() {
            @Override
            public int compare(Listable lhs, Listable rhs) {
                // Compares the swipe-left titles without regard to case, so for example "alpha"
                // sorts before "Beta".
                return lhs.getSwipeLeftTitle(mContext, "").toString().compareToIgnoreCase(rhs.getSwipeLeftTitle(mContext, ""). toString());
            }
        };
    }
    /**
     * Replaces any stored client that has the candidate's id, or appends it; a matched candidate
     * is removed from the caller's list and the scan restarts at index 0, since removal shifts
     * later indices. Example: candidates [A(1), B(2)] and stored [X(2)]: A is appended, B replaces
     * X and is removed, and the restart then finds A matching itself and removes it, so the
     * caller's list ends empty and the stored list holds B and A.
     */
    public void addClients(List <Client> candidates) {
        if (candidates != null) {
            List <Client> clients = getClients();
            for (int i = 0; i < candidates.size(); i++) {
                Client candidate = candidates.get(i);
                boolean found = false;
                for (int j = 0; j < clients.size(); j++) {
                    Client client = clients.get(j);
                    if (candidate.getId() == client.getId()) {
                        clients.set(j, candidate);
                        candidates.remove(candidate);
                        // restart from the first candidate after removal
                        i = -1;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    clients.add(candidate);
                }
            }
            // The whole stored list is re-sorted on every call with candidates; a null argument
            // skips both the merge and the sort.
            Collections.sort(clients, getComparator());
        }
    }

    public Client getDefault() {
        // Returns a Client with no server defaults applied; startRequestDefaultClient fills those
        // in.
        return new Client();
    }

    public static void updateShallow(Client to, Client from) {
        // Copies every listed field from `from` onto `to`, including the id, so callers that hold
        // `to` see the new values; the complete flag is not touched.
        to.setId(from.getId());
        to.setNumber(from.getNumber());
        to.setGender(from.getGender());
        to.setName(from.getName());
        to.setAddition(from.getAddition());
        to.setLanguage(from.getLanguage());
        to.setEmail(from.getEmail());
        to.setWebsite(from.getWebsite());
        to.setPhone(from.getPhone());
        to.setFax(from.getFax());
        to.setAddresses(from.getAddresses());
        to.setContacts(from.getContacts());
        to.setAssigns(from.getAssigns());
        to.setNotes(from.getNotes());
        to.setType(from.getType());
        to.setVatId(from.getVatId());
        to.setMainContactId(from.getMainContactId());
        to.setMainAddressId(from.getMainAddressId());
        to.setStreet(from.getStreet());
        to.setStreetno(from.getStreetno());
        to.setCode(from.getCode());
        to.setCity(from.getCity());
        to.setCountry(from.getCountry());
        to.setCc(from.getCc());
    }

    //endregion

    //region Helpers

    private void isRunning(boolean b) {
        // A private overload with the same name as the public getter.
        mRunning = b;
    }

    public void addCallback(ClientServicable callback) {
        NoNullSet<ClientServicable> store = getCallbacks();
        // Listeners are kept in a set, so one listener can be registered more than once only if
        // the set treats the two as different.
        store.add(callback);
    }

    private NoNullSet<ClientServicable> getCallbacks() {
        if (mCallbacks == null) {
            mCallbacks = new NoNullSet<>();
        }
        return mCallbacks;
    }

    //endregion

    /**
     * ClientServicable - methods
     */
    public interface ClientServicable extends ContextEnabled {

        /**
         * Receives the caller's client after the five default fields have been written.
         */
        void onDefaultClientFetched(Client item);
        /**
         * Receives the live stored list, sorted by name, not a copy of the reply.
         */
        void onClientsListUpdated(ArrayList<Client> clients);
        void onClientUploaded(Client client);
        void onClientFetched(Client client);
        void onClientCreated(Client cli);
        void onClientDeleted(Client client);
        /**
         * Receives the parsed page as-is, or an empty non-error list if parsing threw.
         */
        void onNextClientBatchFetched(ResponseList<Client> cus);
        void onNewClientListFetched(ResponseList<Client> cus);
    }



    /**
     * Protected, so instances come from subclasses, as in createForDelegate.
     */
    protected ClientService() {
        super();
    }

    protected void doStartRequest(final int next, Responsable callback) {
        // Uses the same flag as the other guarded requests, so a page request made while any of
        // them runs is dropped.
        if (isRunning()) {
            return;
        }
        isRunning(true);
        // For example, next = 3 gives "client/list/limit/10/page/3/sort/name/sorttype/asc";
        // Locale.US keeps the page number in ASCII digits.
        final String link = "client"
                + String.format(Locale.US, "/list/limit/10/page/%d/sort/name/sorttype/asc", next);

        SIRequestBuilder builder = SIRequestBuilder.create();
        builder.addCallback(callback);
        builder.setEndpoint(link);
        builder.build().execute();
    }

    /**
     * Shared handler that clears the running flag on result, error and cancel, and passes errors
     * to every callback.
     */
    abstract protected class Respbase implements Responsable {

        @Override
        public void onResult(ResponseInfo result, String resp) {
            // Subclasses that override onResult must call this, or the flag stays set and every
            // later guarded request is dropped.
            isRunning(false);
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            for (ClientServicable callback : mCallbacks){
                callback.onError(resApi, result);
            };
            isRunning(false);
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            isRunning(false);
        }
    }

    /**
     * Parses a page of clients and passes it to onResultProcessed before the base class clears the
     * flag.
     */
    private abstract class ClientResponseBase extends Respbase {

        protected abstract void onResultProcessed(ResponseList<Client> cus);

        @Override
        public void onResult(ResponseInfo error, String resp) {
            ResponseList<Client> cus;
            try {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                ClientUtils.registerTypeAdaptersGetClientsList(gsonBuilder);
                final Gson gson = gsonBuilder.create();
                final Type t = new TypeToken<ResponseList<Client>>() {
                }.getType();

                cus = gson.fromJson(resp, t);
            } catch (Exception e) {
                cus = new ResponseList<>();
                cus.count = 0;
                cus.errorcode = 0;
                cus.error = false;
            }
            // The flag is still set while onResultProcessed runs, so a page request started from a
            // callback returns without a request.
            onResultProcessed(cus);
            super.onResult(error, resp);
        }
    }

    /**
     * Sends each page reply to onNextClientBatchFetched.
     */
    private class RequestMoreItemsResponseHandler extends ClientResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Client> cus) {
            for (ClientServicable clientServicable : getCallbacks()) {
                clientServicable.onNextClientBatchFetched(cus);
            };
        }
    }

    /**
     * Sends the page-1 reply to onNewClientListFetched.
     */
    private class RequestNewListResponseHandler extends ClientResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Client> cus) {
            for (ClientServicable clientServicable : getCallbacks()) {
                clientServicable.onNewClientListFetched(cus);
            };
        }
    }
}
