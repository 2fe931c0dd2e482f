/*
 * Abstract base for server requests about costs. It fetches paged lists of parents (projects, cost
 * units, clients), fetches the costs of one parent for a month, and deletes a cost. Parent lists
 * flow from getFirstBatchParentList or getNextBatchParentList through startRequestParentsList,
 * then consumeResponseParentsList and convertToResponseList, and end in a per-type ParentsStore.
 * Results and errors fan out to the subclass-supplied getCallbacks set. The mIsRunning flag is
 * shared with the inner handlers and lets only one parent-list or delete request run at a time.
 * Cost-list fetches ignore that flag.
 */
package ch.ls.si.model.service;

import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.response.ResultExpenseSaved;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Client;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Project;
import ch.ls.si.model.Unit;
import ch.ls.si.model.utils.ClientUtils;
import ch.ls.si.view.helpers.CostGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wraps the cost requests for projects, cost units and clients
 */
public abstract class CostService implements Serializable {
    private static final String TAG = CostService.class.getSimpleName();
    /**
     * Set before a parent-list or delete request and cleared in every callback of their handlers
     * and of CostSavedHandler. While it is true, startRequestParentsList and
     * startRequestDeleteCost return without sending anything and without notifying any callback.
     */
    protected boolean mIsRunning;

    /**
     * Created lazily by getParentsStoreMap and holds one ParentsStore per parent type. Always read
     * it through that method, never directly.
     */
    private Map<ParentType, ParentsStore> mParents;


    protected CostService() {

    }

    public boolean isAllDataAppended(ParentType pt) {
        return getParentsStore(pt).isAllDataAppended();
    }

    /**
     * Builds a semicolon-separated filter with no trailing separator. For example, a parent whose
     * type id is 1 and id is 42, in month 3, gives "type:1;type_id:42;year:<group year>;month:3".
     */
    protected String getFilter(Parent parent, Pageable group) {
        // builds "type:..;type_id:..;year:..;month:.."
        String filter = "";
        filter += "type:";
        ParentType parentType = parent.getParentType();
        filter += String.valueOf(parentType.id());
        filter += ";";
        filter += "type_id:";
        filter += String.valueOf(parent.getId());
        filter += ";";
        filter += "year:";
        filter += String.valueOf(group.getYear());
        filter += ";";
        filter += "month:";
        filter += String.valueOf(group.getMonth());

        return filter;
    }

    /**
     * Rejects any null argument with IllegalArgumentException before sending a GET to assign/list.
     * The callback receives the raw response and fills the pageable.
     */
    protected void startRequestFetchCostList(Parent parent, Pageable pagerable, CostListFetchedHandler callback) {
        if (parent == null) {
            throw new IllegalArgumentException("project should not be null");
        }

        if (pagerable == null) {
            throw new IllegalArgumentException("project item should not be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }

        // Only CostListFetchedHandler.onResult clears this, and only for a non-error response. The
        // group therefore stays pending after an error, a cancel or an error body.
        pagerable.isPending(true);
        String filter = getFilter(parent, pagerable);
        // creating SIRequestBuilder with Assign Service endpoint name
        SIRequestBuilder.create()
                // setting endpoint name
                .setEndpoint("assign/list")
                // setting filter path parameter
                .addPathParam("filter", filter)
                // setting CostListFetchedHandler for Response result
                .addCallback(callback)
                .setMethod(RequestMethod.GET)
                .build().execute();
    }

    /**
     * Chooses a Gson configuration and a target element type per parent type. Any other type
     * throws IllegalStateException. For PROJECT the fresh builder is replaced by the one from
     * ProjectService. The concrete list is returned as ResponseList<Parent> through generic
     * erasure.
     */
    public ResponseList<Parent> convertToResponseList(ParentType pt, String result) {
        GsonBuilder gb = new GsonBuilder();
        Type type;
        switch (pt) {
            case PROJECT:
                gb = ProjectService.getGsonBuilder();
                type = new TypeToken<ResponseList<Project>>() {
                }.getType();
                break;

            case COST_UNIT:
                CostUnitService.RegisterTypeAdapter.GET.setup(gb);
                type = new TypeToken<ResponseList<CostUnit>>() {
                }.getType();
                break;
            case CLIENTS:
                ClientUtils.registerTypeAdaptersGetClientsList(gb);
                type = new TypeToken<ResponseList<Client>>() {
                }.getType();
                break;
            default:
                throw new IllegalStateException("not supported parent type");
        }
        Gson gson = gb.create();
        return gson.fromJson(result, type);
    }

    /**
     * Merges a fetched page into the stored list by id. An item is appended only if no stored
     * parent has the same id. For example, stored ids 1,2 and fetched ids 2,3 give 1,2,3.
     * Afterwards the store records the page count and the current page, and every callback
     * receives the whole list. An error response changes nothing and notifies no callback.
     */
    private void consumeResponseParentsList(ParentType pt, String result) {
        ResponseList<Parent> response = convertToResponseList(pt, result);
        if (!response.isError()) {
            ParentsStore parentStore = getParentsStore(pt);
            List<Parent> parentList = parentStore.getList();
            boolean contains = false;

            for (Parent parent : response.getItems()) {
                for (Parent parentFromList : parentList) {
                    if (parentFromList.getId() == parent.getId()) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    parentList.add(parent);
                }
                // Resets the match flag for the next item. Without this, every item after the
                // first duplicate would be skipped.
                contains = false;
            }
            parentStore.notifyPageDownloaded(response.pages, response.page);

            if (parentList != null) {
                for (CostServiceable serviceable : getCallbacks()) {
                    serviceable.onParentsListFetched(parentList);
                }
            }
        }
    }

    /**
     * When the store reports that all pages are appended, the cached list is replayed to every
     * callback. Otherwise the next page is requested and arrives asynchronously through
     * consumeResponseParentsList.
     */
    public void getNextBatchParentList(ParentType pt) {
        ParentsStore ps = getParentsStore(pt);
        List<Parent> list = ps.getList();
        if (ps.isAllDataAppended()) {
            for (CostServiceable serviceable : getCallbacks()) {
                serviceable.onParentsListFetched(list);
            }
        } else {
            startRequestParentsList(pt, ps);
        }
    }

    // uses the stored list if there is something to display, otherwise requests it
    public void getFirstBatchParentList(ParentType pt) {
        // Unlike getNextBatchParentList, this asks haveSomethingToDisplay, so a partly loaded list
        // is shown without fetching more.
        ParentsStore ps = getParentsStore(pt);
        List<Parent> list = ps.getList();
        if (ps.haveSomethingToDisplay()) {
            for (CostServiceable serviceable : getCallbacks()) {
                serviceable.onParentsListFetched(list);
            }
        } else {
            startRequestParentsList(pt, ps);
        }

    }

    /**
     * The endpoint comes from the parent type and the store's next page. If another request is
     * running, the call is dropped silently.
     */
    protected void startRequestParentsList(final ParentType pt, ParentsStore ps) {
        if (!mIsRunning) {
            mIsRunning = true;
            String endpoint = pt.getListEndpoint(ps.getNextPage());
            SIRequestBuilder rb = SIRequestBuilder.create();
            rb.setEndpoint(endpoint);
            rb.addCallback(new Responsable() {
                @Override
                public void onResult(ResponseInfo error, String result) {
                    // The flag is cleared before consuming, so a callback reacting to
                    // onParentsListFetched can start the next page.
                    mIsRunning = false;
                    consumeResponseParentsList(pt, result);


                }

                @Override
                public void onError(ResponseInfo resApi, String result) {
                    mIsRunning = false;
                    Log.e(TAG, "error=" + resApi.toString());
                    for (CostServiceable serviceable : getCallbacks()) {
                        serviceable.onError(resApi, result);
                    }
                }

                @Override
                public void onCancelled(ResponseInfo error) {
                    Log.w(TAG, "cancelled");
                    mIsRunning = false;
                }
            });
            rb.build().execute();
        }
    }

    /**
     * On a miss, a new store is put into the map and the method recurses once to read it back. The
     * same instance is then returned on every later call.
     */
    public ParentsStore getParentsStore(ParentType pt) {
        Map<ParentType, ParentsStore> ps = getParentsStoreMap();
        ParentsStore parentsStore = ps.get(pt);
        if (parentsStore == null) {
            ps.put(pt, new ParentsStore());
            parentsStore = getParentsStore(pt);
        }
        return parentsStore;
    }

    private Map<ParentType, ParentsStore> getParentsStoreMap() {
        if (mParents == null) {
            mParents = new HashMap<>();
        }
        return mParents;
    }

    /**
     * async remove cost.
     * <pre>
     * Note that is Cost cannot be removed, it won't be removed from Pageable represented by cost group parameter.
     * </pre>
     */
    public void startRequestDeleteCost(CostGroup group, Unit cost, String endpoint) {
        // Shares mIsRunning with the parent-list requests, so a delete issued while one runs is
        // dropped. It POSTs to the endpoint plus "/delete" with the cost id as path parameter,
        // e.g. "assign" becomes "assign/delete".
        if (!mIsRunning) {
            mIsRunning = true;
            SIRequestBuilder rb = SIRequestBuilder.create();
            rb.setEndpoint(endpoint + "/delete");
            rb.addCallback(new CostRemovedHandler(group, cost));
            rb.setMethod(RequestMethod.POST);
            rb.addPathParam("id", String.valueOf(cost.getId()));
            rb.build().execute();
        }
    }

    /**
     * get the callback handlers to notify to any result from executed async operations.
     */
    protected abstract NoNullSet<? extends CostServiceable> getCallbacks();

    /**
     * Receiver of this service's results. The inner handlers also invoke onError on it.
     */
    public interface CostServiceable extends ContextEnabled {

        /**
         * called after parents list fetched
         *
         * @param list
         */
        void onParentsListFetched(@Nullable List<Parent> list);


        /**
         * called after the cost item is updated (via server),
         * it means that the remote server ack that the update was successful
         *
         * @param assign
         */
        void onCostUpdated(Unit assign);

        /**
         * called after the cost item is deleted (via server),
         * it means that the remote server ack that the delete
         * was a success.
         *
         * @param costgroup
         * @param cost
         */
        void onCostDeleted(Pageable costgroup, Unit cost);

    }

    /*
        abstract inner classes can be used and then sub classes can be private inclusion to their parents,
        this way it will have access to the parents variables of encapsulating type
        e.g. mIsRunning property
     */

    protected abstract class CostListFetchedHandler implements Responsable {
        /**
         * The page that is cleared and refilled on success.
         */
        private Pageable _costGroup;
        /**
         * The parent assigned to every fetched item.
         */
        private Parent _parent;

        protected CostListFetchedHandler(Pageable item, Parent parent) {
            _costGroup = item;
            _parent = parent;
        }

        @Override
        public void onResult(ResponseInfo error, String result) {
            ResponseList<Unit> responseAssigns = convertToResponseList(result);
            if (!responseAssigns.error) {
                _costGroup.isPending(false);
                _costGroup.clearItems();
                List<Unit> items = responseAssigns.getItems();
                if (items != null) {
                    for (Unit item : items) {
                        try {
                            Parent itemParent = item.getParent();
                            int itemParentId = itemParent.getId();
                            int parentId = _parent.getId();
                            // A parent id of 0 counts as "no parent". A differing non-zero id is
                            // only logged, and the item is still reassigned below.
                            if (itemParentId != 0 && itemParentId != parentId) {
                                Log.e(TAG, "current parent id is different than id of displayed Unit " +
                                        "object. Please take a closer look at this.");
                            }
                        } catch (Unit.CostException ex) {
                            // no problem, the current child does not belong to any Cost
                        }

                        item.setParent(_parent);
                        _costGroup.addItemUnique(item);
                    }
                }
                onResponseSuccess(_costGroup);
            }
        }

        /**
         * Subclasses choose the concrete element type and its Gson adapters.
         */
        protected abstract ResponseList<Unit> convertToResponseList(String result);

        protected abstract void onResponseSuccess(Pageable costGroup);

        @Override
        public void onError(ResponseInfo resApi, String result) {
            Log.e(TAG, "an error occured: " + resApi.getTitle());
            for (CostServiceable serviceable : getCallbacks()) {
                serviceable.onError(resApi, result);
            }
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            Log.w(TAG, "cancelled");
        }

    }

    /**
     * Reads the saved id from the response, stores it on the cost, clears mIsRunning and reports
     * the updated cost to every callback.
     */
    protected class CostSavedHandler implements Responsable {

        private Unit _cost;

        public CostSavedHandler(Unit cost) {
            _cost = cost;
        }

        @Override
        public void onResult(ResponseInfo error, String result) {
            Log.d(TAG, "result=" + result);
            // A plain Gson is used because only the id field of the result is read.
            ResultExpenseSaved res = new Gson().fromJson(result, ResultExpenseSaved.class);
            _cost.setId(res.id);
            mIsRunning = false;
            for (CostServiceable serviceable : getCallbacks()) {
                serviceable.onCostUpdated(_cost);
            }
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            mIsRunning = false;
            for (CostServiceable callback : getCallbacks()) {
                callback.onError(resApi, result);
            }
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            mIsRunning = false;
        }
    }

    /**
     * Handles the delete response. All three paths clear mIsRunning.
     */
    private class CostRemovedHandler implements Responsable {

        private CostGroup _group;
        private Unit _cost;

        public CostRemovedHandler(CostGroup group, Unit cost) {
            _group = group;
            _cost = cost;
        }

        @Override
        public void onResult(ResponseInfo error, String result) {
            Log.d(TAG, "result=" + result);
            mIsRunning = false;
            // Any result counts as the server's acknowledgement, and the body is only logged.
            // Callbacks hear of the deletion only if the group actually held and removed the cost.
            boolean removed = _group.remove(_cost);
            if (removed) {
                for (CostServiceable callback : getCallbacks()) {
                    callback.onCostDeleted(_group, _cost);
                }
            }
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            mIsRunning = false;
            for (CostServiceable callback : getCallbacks()) {
                callback.onError(resApi, result);
            }
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            Log.w(TAG, "onCancelled");
            mIsRunning = false;
        }
    }

}
