/*
 * Loads the country list from the "country/list" endpoint and keeps it in a static field shared by
 * every instance and subclass. Subclasses supply the request builder and the Gson type of the
 * wrapped response; getAllCountries starts a fetch when nothing is stored yet. When the answer
 * arrives, the list is stored first, then each delegate of this instance is called and an
 * EventCountriesFetched is posted on SimpleBus. getByCode and getDefault search only what has
 * already been stored.
 */
package ch.ls.core.service;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.events.EventCountriesFetched;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.Country;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public abstract class CountryService {

    private static final String TAG = CountryService.class.getSimpleName();

    protected static ArrayList<Country> mCountries;

    protected static boolean mRunning;

    private NoNullSet<CountryServicable> mDelegates;

    public void addDelegate(CountryServicable delegate) {
        NoNullSet <CountryServicable> delegates = getDelegates();
        delegates.add(delegate);
    }

    public NoNullSet<CountryServicable> getDelegates() {
        if(mDelegates == null)
            mDelegates = new NoNullSet<>();
        return mDelegates;
    }


    public static void set(ArrayList<Country> items) {
        mCountries = items;
    }

    /**
     * mCountries is read right after the request is started, so it is null unless a result has
     * already been stored; callers get the list later through delegates or the bus.
     */
    public ArrayList<Country> getAllCountries() {

        if(mCountries == null) {
            startTaskRequestCountries();
        }
        return mCountries;

    }

    public Country getDefault() {
        return getByCode("CH");
    }

    /**
     * Linear search on symbol(); returns null both when nothing is loaded and when no country
     * matches.
     */
    protected static Country getByCode(String key) {
        if (mCountries == null)
            return null;

        for(Country country : mCountries)
            if(country.symbol().equals(key))
                return country;

        return null;
    }

    protected abstract void startTaskRequestCountries();

    protected abstract Type getTypeToken();

    protected void startTaskRequestCountries(SIRequestBuilder builder) {
        // getDisplayLanguage gives the language's name, such as "English", not the two-letter code
        // that RequestHandler puts in its URLs.
        builder.addPathParam("language", Locale.getDefault().getDisplayLanguage());
        builder.addCallback(new OnResultListener() {
            @Override
            public void onResult(ResponseInfo resInfo, String result) {
                // super stores the parsed list before the delegates read it back through
                // getAllCountries, so they receive the new list instead of starting another fetch.
                super.onResult(resInfo, result);
                for (CountryServicable callback : getDelegates())
                    callback.onCountriesFetched(getAllCountries());
                SimpleBus.getBus().post(new EventCountriesFetched(null, mCountries));
            }
        });
        builder.setEndpoint("country/list");
        builder.addPathParam("sort", "name");
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }

    private abstract class OnResultListener implements Responsable {

        @Override
        public void onCancelled(ResponseInfo resInfo) {
            mRunning = false;
        }

        @Override
        public void onResult(ResponseInfo resApi, String result) {

            ArrayList<Country> results = getItems(result);

            set(results);
            mRunning = false;
        }

        /**
         * Parses with the subclass's wrapper type first; if that throws IllegalArgumentException,
         * the body is read again as a bare JSON array of Country.
         */
        protected ArrayList<Country> getItems(String result) {
            ArrayList<Country> results;
            try {
                ResponseList<Country> response = new Gson().fromJson(result, getTypeToken());
                results = response.getItems();
            } catch(IllegalArgumentException error) {
                results = new Gson().fromJson(result, new TypeToken<ArrayList<Country>>(){}.getType());
            }
            return results;
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            mRunning = false;
        }
    }


    public interface CountryServicable extends ContextEnabled {
        void onCountriesFetched (ArrayList<Country> countries);
    }
}
