package ch.ls.si.api;

import ch.ls.core.model.Country;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.service.CountryService;
import ch.ls.si.model.SICountry;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The API's countries as SICountry.
 */
public class SICountryService extends CountryService {

    public static SICountryService createForDelegate(CountryServicable delegate) {
        SICountryService service = new SICountryService();
        service.addDelegate(delegate);
        return service;
    }

    /**
     * The fetched country with this code; before the list is fetched, a new SICountry that takes
     * its name from the list once it arrives, and the list is fetched.
     */
    public static SICountry fromKey(String key) {
        Country country = getByCode(key);
        if (country == null && (mCountries == null || mCountries.isEmpty()))
            new SICountryService().startTaskRequestCountries();
        return country != null ? (SICountry) country : new SICountry(key);
    }

    @Override
    public void startTaskRequestCountries() {
        if (!mRunning) {
            mRunning = true;
            startTaskRequestCountries(SIRequestBuilder.create());
        }
    }

    @Override
    protected Type getTypeToken() {
        return new TypeToken<ResponseList<SICountry>>() {}.getType();
    }
}
