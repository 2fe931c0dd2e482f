/*
 * Sends assign create, edit and list requests and reports the results to listeners held in a
 * static set shared by all instances. Create and edit are skipped while the inherited running flag
 * is set; they serialize the Unit through the CREATE or EDIT setup of AssignRegisterTypeAdapter
 * and leave the response to CostSavedHandler. Listing builds a filter string from a CostGroup,
 * refills that group from the response parsed with the GET setup and then notifies each listener.
 * The enum bundles the Gson adapters that each direction needs.
 */
package ch.ls.si.model.service;

import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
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
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.Unit;
import ch.ls.si.model.enums.Bool;
import ch.ls.si.model.instance_creators.CostUnitInstanceCreator;
import ch.ls.si.model.serializer.LSActivitySerializer;
import ch.ls.si.model.serializer.ParentableFromTypeDeserializer;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.helpers.CostGroup;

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
import java.util.List;

import org.joda.time.LocalDate;

public class AssignService extends CostService {

    private static final String TAG = AssignService.class.getSimpleName();
    /**
     * Static, so every AssignService instance registers into the same listeners and notifies all
     * of them.
     */
    private static NoNullSet<AssignServiceable> mCallbacks;

    /**
     * Passing this as typeId leaves the type_id clause out of the list filter.
     */
    public static final int ASSIGNS_REQUEST_ALL = -1;

    /**
     * A registered listener whose screen is gone is dropped when the next one is added.
     */
    public final void addCallback(AssignServiceable callback) {
        if (mCallbacks == null) {
            mCallbacks = new NoNullSet<>();
        }
        NoNullSet.withoutNullContexts(mCallbacks).add(callback);
    }

    @Override
    protected final NoNullSet<AssignServiceable> getCallbacks() {
        // Also created here, so the handlers can iterate before any listener was added and get an
        // empty set instead of null.
        if (mCallbacks == null) {
            mCallbacks = new NoNullSet<>();
        }
        return mCallbacks;
    }

    public interface AssignServiceable extends CostServiceable {
        /**
         * callback to notify about model fetching
         *
         * @param pageable instance of model which contains the fetched info
         */
        void onCostGroupFetched(Pageable pageable);

        /**
         * callback on CostUnit update
         *
         * @param unit instance of updated CostUnit
         */
        void onCostUnitUpdated(CostUnit unit);

        /**
         * callback on assigns fetched
         *
         * @param group   instance CostUnitGroup to fill assigns list
         * @param list    list of fetched assigns
         * @see CostUnit
         * @see CostGroup
         */
        void onAssignsFetched(CostGroup group, List<Assign> list);
    }

    /*
     * Request
     */

    /**
     * Start request for creating new CostUnit.
     * callback in {@link CostServiceable} static interface
     * @param cost instance of CostUnit which will be created remotely
     * @see CostUnit
     * @see CostServiceable
     */

    public void startRequestCreateNewCost(Unit cost) {
        // A create made while a create or edit is in flight is silently ignored; the flag is set
        // before the request is built and is not cleared in this method.
        if (!mIsRunning) {
            mIsRunning = true;

            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.setEndpoint("assign/add");
            builder.addCallback(new CostSavedHandler(cost));
            builder.setMethod(RequestMethod.POST);

            GsonBuilder b = new GsonBuilder();
            // CREATE registers the base adapters, writes any Parent as its bare id and applies
            // CreatingExclusionStrategy to the body.
            AssignRegisterTypeAdapter.CREATE.setup(b);
            builder.setBodyParams(b.create().toJson(cost));
            builder.build().execute();
        }
    }

    /**
     * Updating CostUnit with id = @cost.id.
     *
     * @param cost edited CostUnit
     */
    public void startRequestUpdateCost(Unit cost) {
        if (!mIsRunning) {
            mIsRunning = true;

            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.setEndpoint("assign/edit");
            // The target assign is chosen by the id path parameter, and the body is built with
            // EditingExclusionStrategy rather than the creating one.
            builder.addPathParam("id", String.valueOf(cost.getId()));
            builder.addCallback(new CostSavedHandler(cost));
            builder.setMethod(RequestMethod.POST);

            GsonBuilder b = new GsonBuilder();
            AssignRegisterTypeAdapter.EDIT.setup(b);
            builder.setBodyParams(b.create().toJson(cost));
            builder.build().execute();
        }
    }

    /**
     * Start request for fetching assigns
     *
     * @param costGroup instance of CostUnitGroup to fill assigns list
     * @param typeId    type of assigns
     * @see CostGroup
     */

    public void startRequestAssignList(CostGroup costGroup, int typeId) {
        startRequestAssignList(costGroup, typeId, true, false);
    }

    /**
     * Start request for fetching assigns
     *
     * @param costGroup  instance of CostUnitGroup to fill assigns list
     * @param typeId     type of assigns
     * @param monthOnly  if it is true return assigns filtered by month only, else also by day
     * @param passUserId if it is true return assigns filtered by the current user
     * @see CostGroup
     */
    public void startRequestAssignList(final CostGroup costGroup, int typeId, boolean monthOnly, boolean passUserId) {
        // Clauses are joined as name:value with semicolons; for example, monthOnly false, typeId 3
        // and passUserId true give year:Y;month:M;day:D;type_id:3;user_id:U, filled with the
        // group's values and the current user's id.
        String filter = "year:";
        filter += String.valueOf(costGroup.getYear());

        filter += ";";
        filter += "month:";
        filter += String.valueOf(costGroup.getMonth());

        if (!monthOnly) {
            filter += ";";
            filter += "day:";
            filter += String.valueOf(costGroup.getDay());
        }

        if (typeId != ASSIGNS_REQUEST_ALL) {
            filter += ";";
            filter += "type_id:";
            filter += String.valueOf(typeId);
        }

        if (passUserId) {
            // Needs a current user in UserProfileManager, because getId is called on it directly.
            SIUser user = UserProfileManager.getInstance().getCurrent();
            filter += ";";
            filter += "user_id:";
            filter += String.valueOf(user.getId());
        }

        SIRequestBuilder rb = SIRequestBuilder.create();
        rb.setEndpoint("assign/list");
        rb.addPathParam("filter", filter);
        rb.setMethod(RequestMethod.GET);
        // Unlike create and update, this request starts even while another is running, and leaves
        // the flag untouched.
        rb.addCallback(new Responsable() {

            @Override
            public void onResult(ResponseInfo error, String result) {
                Type type =
                        new TypeToken<ResponseList<Assign>>() {
                        }.getType();

                GsonBuilder b = new GsonBuilder();
                AssignRegisterTypeAdapter.GET.setup(b);

                ResponseList<Assign> responseAssigns = b.create().fromJson(result, type);

                // The group is cleared and refilled in response order, then marked as no longer
                // pending, all before any assign is assembled or any listener is notified.
                costGroup.clearItems();
                for (Assign assign : responseAssigns.getItems()) {
                    costGroup.addItem(assign);
                }
                costGroup.isPending(false);

                for (Assign assign : responseAssigns.getItems()) {
                    if (assign != null) {
                        assign.assemble();
                    }
                }

                // The set holds AssignServiceable instances, so the cast holds, and each listener
                // gets the same list the group was filled from.
                for (CostService.CostServiceable callback : getCallbacks()) {
                    ((AssignServiceable) callback)
                            .onAssignsFetched(costGroup, responseAssigns.getItems());
                }
            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                // Errors from a list request go to every listener, while a cancellation notifies
                // no one.
                for (AssignServiceable callback : getCallbacks()) {
                    callback.onError(resApi, result);
                }
            }

            @Override
            public void onCancelled(ResponseInfo error) {
            }
        });

        rb.build().execute();
    }

    /*
     * Type adapter
     */

    public enum AssignRegisterTypeAdapter {
        EDIT,
        CREATE,
        GET;

        /**
         * GET only registers AssignDeserializer for reading; EDIT and CREATE share the base
         * adapters and the Parent-as-id serializer and differ only in their exclusion strategy.
         */
        public void setup(final GsonBuilder b) {
            if (this == GET) {
                b.registerTypeAdapter(Assign.class, new AssignDeserializer());
            } else {
                setupBaseAdapters(b);

                // Registered after setupBaseAdapters, which also registers CostUnitInstanceCreator
                // for Parent; this one covers writing, so a parent goes out as its id number.
                b.registerTypeAdapter(
                        Parent.class,
                        new JsonSerializer<Parent>() {
                            @Override
                            public JsonElement serialize(
                                    Parent src, Type typeOfSrc, JsonSerializationContext context) {
                                return new JsonPrimitive(src.getId());
                            }
                        });

                switch (this) {
                    case EDIT:
                        b.setExclusionStrategies(new EditingExclusionStrategy());
                        break;
                    case CREATE:
                        b.setExclusionStrategies(new CreatingExclusionStrategy());
                        break;
                    // GET never reaches this switch, because it is handled by the first branch.
                    default:
                        break;
                }
            }
        }

        /**
         * Shared by the write setups and by AssignDeserializer's inner Gson, so dates, parent
         * types, activities and Bool values are mapped the same way in both directions.
         */
        protected static void setupBaseAdapters(final GsonBuilder b) {
            b.registerTypeAdapter(ParentType.class, new ParentTypeSerializer());
            b.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
            b.registerTypeAdapter(Parent.class, new CostUnitInstanceCreator());
            b.registerTypeAdapter(LSActivity.class, new LSActivitySerializer());
            b.registerTypeAdapter(Bool.class, new Bool.BoolSerializer());
        }

        /*
         * Serialization part
         */

        private class AssignDeserializer implements JsonDeserializer<Assign> {


            /**
             * An inner class of the enum, so each instance is tied to the constant whose setup
             * created it, which is GET.
             */
            @Override
            public Assign deserialize(
                    JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {

                Assign assign;

                // A bare number is taken as an assign id and resolved through Assign.fromId,
                // without reading any fields.
                if (json.isJsonPrimitive()) {
                    assign = Assign.fromId(json.getAsInt());
                } else {
                    JsonObject jo = json.getAsJsonObject();

                    // A fresh Gson without AssignDeserializer parses the object, so fromJson on
                    // Assign.class uses the default field mapping instead of calling this method
                    // again.
                    GsonBuilder gb = new GsonBuilder();
                    setupBaseAdapters(gb);

                    JsonElement type_js = jo.get("type");
                    // The integer type field picks the ParentType that
                    // ParentableFromTypeDeserializer is built with; a type of 4, for example, is
                    // looked up as ParentType.fromKey(4).
                    if (type_js != null && type_js.isJsonPrimitive()) {
                        gb.registerTypeAdapter(
                                Parent.class, new ParentableFromTypeDeserializer(ParentType.fromKey(type_js.getAsInt())));
                        assign = gb.create().fromJson(json, Assign.class);
                    } else {
                        // Without a primitive type the assign becomes null; the list handler still
                        // adds that null to the group but skips it when assembling.
                        Log.e(TAG, "parent type unknown");
                        assign = null;
                    }
                }

                return assign;
            }
        }
    }
}
