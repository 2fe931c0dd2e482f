package ch.ls.si.model.service;

import android.support.annotation.NonNull;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.AppPreferences;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.controller.events.EventUnitsFetched;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.UnitType;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Service that allows an app user to retrieve the different unit types from the api by requesting them and storing them (statically) for later use.
 */
public final class UnitTypeService implements Serializable {

    /**
     * This cache is static and shared by all instances. It stays null until a request returns a
     * non-empty list, so after an empty or failed response the next requestUnitTypes call asks the
     * server again.
     */
    private static ArrayList<UnitType> mUnitTypes;
    private static NoNullSet<UnitTypeServicable> mCallback;

    /**
     * The flag belongs to the instance while the cache is static, so two instances can both start
     * a request before either one fills the cache.
     */
    private boolean mIsRunning;

    /**
     * Interface that needs to be implemented by any class that wants to receive unit types and errors from the class
     */
    public interface UnitTypeServicable extends ContextEnabled {
        void onUnitTypesFetched(ArrayList<UnitType> unitTypes);

        @Override
        void onError(@NonNull ResponseInfo resApi, String result);
    }

    private UnitTypeService() {}

    /**
     * Creates a new UnitTypeService from the static context and binds the given callback to it.
     *
     * @param callback UnitTypeService callback.
     * @return Instance of UnitTypeService.
     */
    public static UnitTypeService createForDelegate(@NonNull UnitTypeServicable callback) {
        UnitTypeService uts = new UnitTypeService();
        uts.addCallback(callback);

        return uts;
    }

    /**
     * Passes the cached unit types to the callbacks, or starts a request for them if none are cached and no request is running.
     * The callbacks are static; a screen that has closed is left out, and dropped when the next
     * callback is added.
     */
    public void requestUnitTypes() {
        // When the list is cached, it is delivered to every open delegate synchronously and no
        // request is made.
        if (mUnitTypes != null) {
            // we've got the list, return it immediately
            for (UnitTypeServicable unitTypeServicable : mCallback) {
                if (!unitTypeServicable.isNullContext())
                    unitTypeServicable.onUnitTypesFetched(mUnitTypes);
            }
        } else if (!mIsRunning) {
            mIsRunning = true;
            startRequestUnitTypes();
        }
    }

    /**
     * Builds a default request for retrieving all unit types from the API, caches them in the static context.
     */
    protected void startRequestUnitTypes() {
        SIRequestBuilder builder = SIRequestBuilder.create();
        builder.addCallback(new Responsable() {
            @Override
            public void onCancelled(ResponseInfo error) {
                mIsRunning = false;
            }

            @Override
            public void onResult(ResponseInfo error, String result) {
                Type type = new TypeToken<ResponseList<UnitType>>() {}.getType();
                GsonBuilder gb = new GsonBuilder();
                // UnitType parsing needs the Merchandise.Type adapter from CatalogService.
                gb.registerTypeAdapter(Merchandise.Type.class, new CatalogService.MerchandiseTypeSerializer());

                ResponseList<UnitType> respUnits = gb.create().fromJson(result, type);
                if (!respUnits.isError()) {
                    ArrayList<UnitType> itms = respUnits.getItems();
                    if (itms != null && itms.size() > 0) {
                        // Only a successful, non-empty list replaces the cache. An error or empty
                        // list leaves the previous value unchanged.
                        mUnitTypes = itms;
                        for (UnitTypeServicable unitTypeServicable : mCallback) {
                            if (!unitTypeServicable.isNullContext())
                                unitTypeServicable.onUnitTypesFetched(itms);
                        }
                    }
                }

                // post event to the bus that the unit types request finished
                SimpleBus.getBus().post(new EventUnitsFetched(this));
                mIsRunning = false;
            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                for (UnitTypeServicable unitTypeServicable : mCallback) {
                    if (!unitTypeServicable.isNullContext())
                        unitTypeServicable.onError(resApi, result);
                }

                mIsRunning = false;
            }
        });

        builder.setEndpoint("unittype/list");
        // The list is requested in the current device language. The cache keeps whichever language
        // filled it first.
        builder.addPathParam("language", AppPreferences.getDeviceLanguage().key());
        builder.setMethod(RequestMethod.GET);

        builder.build().execute();
    }

    /**
     * Adds the specified {@link ch.ls.si.model.service.UnitTypeService.UnitTypeServicable} to this services'
     * callback so that it will recieve all relevant calbacks for this service.
     *
     * @param callback {@link ch.ls.si.model.service.UnitTypeService.UnitTypeServicable} to add to the
     *                 callback.
     */
    public void addCallback(@NonNull UnitTypeService.UnitTypeServicable callback) {
        NoNullSet.withoutNullContexts(getCallbacks()).add(callback);
    }

    /**
     * Returns the current callbacks bound to this services static context.
     *
     * @return Set containing callbacks for this service.
     */
    private NoNullSet<UnitTypeServicable> getCallbacks() {
        if (mCallback == null) {
            mCallback = new NoNullSet<UnitTypeService.UnitTypeServicable>();
        }
        return mCallback;
    }

    /**
     * Returns the cached unit type for a given key, or a new unit type with that key if none is cached.
     *
     * @param key The key to be looked for.
     */
    public static UnitType unitTypeFromKey(int key) {
        if (mUnitTypes != null) {
            // check unit type list
            for (UnitType type : mUnitTypes) {
                if (type.getId() == key) {
                    return type;
                }
            }
        }

        return new UnitType(key);
    }

    public boolean shouldRequestUnitTypes() {
        return mUnitTypes == null;
    }
}
