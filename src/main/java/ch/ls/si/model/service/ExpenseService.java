/*
 * Sends expense list, create and edit requests through SIRequestBuilder and turns the JSON replies
 * into Expense objects with Gson. The list request builds a filter from the project and cost
 * group. It parses the reply with adapters chosen for the project's parent type and hands the
 * parsed page to every registered ExpenseServiceable. Create and edit serialize the Expense with
 * the RegisterTypeAdapter setup for that mode and pass the reply to a CostSavedHandler.
 * RegisterTypeAdapter holds the Gson setup per mode: GET only adds a deserializer, while EDIT and
 * CREATE add base adapters, write a Parent as its id and apply an exclusion strategy.
 */
package ch.ls.si.model.service;

import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.serializer.LocalDateSerializer;
import ch.ls.core.model.serializer.ParentTypeSerializer;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Assign;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Unit;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.model.serializer.LSActivitySerializer;
import ch.ls.si.model.serializer.ParentableFromTypeDeserializer;
import ch.ls.si.model.serializer.PositionTypeSerializer;
import ch.ls.si.model.serializer.UnitTypeSerializer;
import ch.ls.si.model.serializer.VatIncludedSerializer;
import ch.ls.si.model.service.exception.ServiceException;
import ch.ls.si.view.helpers.CostGroup;
import ch.ls.si.view.helpers.Expense;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;

public final class ExpenseService extends CostService {

    /**
     * Static, so every ExpenseService instance shares one callback set; a callback added through
     * one instance is also notified for list requests started by any other.
     */
    private static NoNullSet<ExpenseServiceable> mCallbacks;

    public void addCallback(final ExpenseServiceable ac) {
        getCallbacks().add(ac);
    }

    /**
     * Creates the shared set on first use. The list handler iterates this same set when the reply
     * arrives, so callbacks added after a request starts are also notified of its result.
     */
    @Override
    protected NoNullSet<ExpenseServiceable> getCallbacks() {
        if (mCallbacks == null) {
            mCallbacks = new NoNullSet<>();
        }
        return mCallbacks;
    }


    /**
     * Adds the cost-group callback to CostServiceable; onCostGroupFetched receives the page parsed
     * by startRequestExpensesList.
     */
    public interface ExpenseServiceable extends CostServiceable {

        void onCostGroupFetched(Pageable pg);
    }

    /**
     * Returns a new service, but its delegate joins the shared static set, so delegates registered
     * earlier stay registered.
     */
    public static ExpenseService createForDelegate(ExpenseServiceable delegate) {
        ExpenseService es = new ExpenseService();
        es.addCallback(delegate);
        return es;
    }

    /**
     * Throws ServiceException before any request is built when project or cost group is null.
     * Otherwise it sends a GET to expense/list with a filter from getFilter, and the handler
     * notifies callbacks on success.
     */
    public void startRequestExpensesList(final Parent project, final CostGroup coster) throws ServiceException {
        if (project == null) { throw new ServiceException("project should not be null"); }
        if (coster == null) { throw new ServiceException("project item should not be null"); }

        String filter = getFilter(project, coster);

        SIRequestBuilder.create().setEndpoint("expense/list").addPathParam("filter", filter).addCallback(new CostListFetchedHandler(coster, project) {

            @Override
            protected void onResponseSuccess(Pageable costGroup) {
                for (ExpenseServiceable c : ExpenseService.this.getCallbacks()) {
                    c.onCostGroupFetched(costGroup);
                }
            }


            @Override
            protected ResponseList<Unit> convertToResponseList(final String result) {
                // Gson builds the items from this token, so each list entry is created as an
                // Expense.
                Type listType = new TypeToken<ResponseList<Expense>>() {
                }.getType();
                GsonBuilder gb = new GsonBuilder();


                // GET mode registers only the Assign adapter, so the other adapters the list reply
                // needs are added here one by one.
                RegisterTypeAdapter.GET.setup(gb);
                gb.registerTypeAdapter(ParentType.class, new ParentTypeSerializer());
                // Every Parent in the reply is read with the parent type of the requested project.
                gb.registerTypeAdapter(Parent.class, new ParentableFromTypeDeserializer(project.getParentType()));
                gb.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
                gb.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
                gb.registerTypeAdapter(VatIncluded.class, new VatIncludedSerializer());
                gb.registerTypeAdapter(Merchandise.Type.class, new PositionTypeSerializer());

                Gson gson = gb.create();

                return gson.fromJson(result, listType);
            }
        }).setMethod(RequestMethod.GET).build().execute();
    }


    /**
     * Posts a new expense to expense/add. The body is serialized in CREATE mode, so fields
     * excluded by CreatingExclusionStrategy are left out and any Parent is written as its bare id;
     * the CostSavedHandler receives the reply.
     */
    public void startRequestCreateNewExpense(Expense expense) {
        final SIRequestBuilder rb = SIRequestBuilder.create();

        rb.setEndpoint("expense/add");
        rb.addCallback(new CostSavedHandler(expense));
        rb.setMethod(RequestMethod.POST);

        GsonBuilder gb = new GsonBuilder();

        RegisterTypeAdapter.CREATE.setup(gb);


        Gson gson = gb.create();
        rb.setBodyParams(gson.toJson(expense));

        rb.build().execute();
    }


    /**
     * Posts to expense/edit with expense.getId() as the id path parameter and a body serialized in
     * EDIT mode; the CostSavedHandler receives the reply.
     */
    public void sendRequestUpdateExpense(final Expense expense) {
        SIRequestBuilder rb = SIRequestBuilder.create();
        rb.setEndpoint("expense/edit");

        CostSavedHandler cb = new CostSavedHandler(expense);

        rb.addCallback(cb);
        rb.setMethod(RequestMethod.POST);
        rb.addPathParam("id", String.valueOf(expense.getId()));

        GsonBuilder gb = new GsonBuilder();

        RegisterTypeAdapter.EDIT.setup(gb);


        Gson gson = gb.create();
        rb.setBodyParams(gson.toJson(expense));
        rb.build().execute();
    }

    /**
     * Selects the Gson configuration for one request kind. setup changes the builder passed in, so
     * it has to run before gb.create() to take effect.
     */
    public enum RegisterTypeAdapter {
        GET, EDIT, CREATE;

        private static final String TAG = RegisterTypeAdapter.class.getSimpleName();

        public void setup(GsonBuilder b) {
            // GET registers only the ExpenseDeserializer, keyed on Assign; the else branch handles
            // EDIT and CREATE.
            if (this == GET) {
                b.registerTypeAdapter(Assign.class, new ExpenseDeserializer());
            } else {
                // Base adapters
                registerBaseAdapters(b);

                // Only the id is written for a parent reference; for example, a Parent with id 42
                // is sent as the number 42.
                b.registerTypeAdapter(Parent.class, new JsonSerializer<Parent>() {

                    @Override
                    public JsonElement serialize(Parent src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(src.getId());
                    }
                });

                // The GET case is never reached here because GET took the first branch; it is
                // listed so every constant is covered.
                switch (this) {
                    case EDIT:
                        b.setExclusionStrategies(new EditingExclusionStrategy());
                        break;
                    case CREATE:
                        b.setExclusionStrategies(new CreatingExclusionStrategy());
                        break;
                    case GET:
                        break;
                }
            }
        }


        /**
         * Registers the adapters that both write modes share: activities, position types, VAT
         * flags, parent and unit types, and dates.
         */
        protected static void registerBaseAdapters(GsonBuilder gb) {
            gb.registerTypeAdapter(LSActivity.class, new LSActivitySerializer());
            gb.registerTypeAdapter(Merchandise.Type.class, new PositionTypeSerializer());
            gb.registerTypeAdapter(Merchandise.Type.class, new CatalogService.MerchandiseTypeSerializer());
            gb.registerTypeAdapter(VatIncluded.class, new VatIncludedSerializer());
            gb.registerTypeAdapter(ParentType.class, new ParentTypeSerializer());
            gb.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
            gb.registerTypeAdapter(ParentType.class, new ParentTypeSerializer());
            gb.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
        }


        /**
         * {@link ParentableFromTypeDeserializer} can not be used as build-in mechanisms since {@link ParentType} and
         * {@link Parent} are interelated. So if {@link ParentType} is missing it can not deserialize {@link Parent}
         */
        private class ExpenseDeserializer implements JsonDeserializer<Expense> {

            /**
             * Accepts either a bare number or an object. A number such as 7 becomes
             * Expense.fromId(7). An object is read with a Gson whose Parent adapter is built from
             * the object's own type field, and an object without a primitive type logs an error
             * and yields null.
             */
            @Override
            public Expense deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                Expense exp = null;

                if (json.isJsonPrimitive()) {
                    // no need to create deserializer here. it's always be integer
                    exp = Expense.fromId(json.getAsInt());
                } else {
                    JsonObject jo = json.getAsJsonObject();
                    // A fresh builder holds no adapter for this class, so the nested fromJson does
                    // not call back into this method.
                    GsonBuilder gb = new GsonBuilder();

                    JsonElement type_js = jo.get("type");

                    if (type_js != null && type_js.isJsonPrimitive()) {
                        gb.registerTypeAdapter(Parent.class, new ParentableFromTypeDeserializer(ParentType.fromKey(type_js.getAsInt())));
                        Gson gson = gb.create();
                        exp = gson.fromJson(json, Expense.class);
                    } else {
                        Log.e(TAG, "parent type unknown");
                    }
                }

                return exp;
            }

        }

    }

}
