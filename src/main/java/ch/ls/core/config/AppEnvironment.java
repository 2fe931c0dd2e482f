/*
 * Holds app-wide configuration: a country taken from the device locale at construction and an
 * optional API configuration used to build the full endpoint URI. One instance is shared through
 * the protected static field, and getEnvironment throws until that field has been assigned.
 * getEnvironmentCountry wraps that lookup so country queries never fail.
 */
package ch.ls.core.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.si.utilities.exceptions.BaseException;

public abstract class AppEnvironment {

    private static final String TAG = AppEnvironment.class.getSimpleName();
    @Nullable protected static AppEnvironment environment;

    @Nullable private ApiConfiguration apiInfo;
    @Nullable private CountrySettings mCountry;

    protected AppEnvironment(@NonNull Context context) {
        // Uses only the country part of the locale, e.g. "CH"; any code other than CH or DE maps
        // to UNDEFINED.
        String locale = context.getResources().getConfiguration().locale.getCountry();
        mCountry = CountrySettings.fromKey(locale);
    }

    public void setApiInfo(@Nullable ApiConfiguration apiInfo) {
        this.apiInfo = apiInfo;
    }

    /**
     * @return the configured country, or UNDEFINED if none is set
     */
    public CountrySettings getCountry() {
        // Covers setCountry(null), so callers never receive null here.
        if(mCountry == null) {
            mCountry = CountrySettings.UNDEFINED;
        }
        return mCountry;
    }

    public String getFullApiUri() throws AppEnvironmentException {
        ApiConfiguration env = getApiConfig();
        if(env == null) {
            throw new AppEnvironmentException("endpoint can not be constructed");
        } else {
            return env.getEnv().length() > 0 ?
                    env.getProtocol() + "://" + env.getEnv() + "." + env.getUri()
                    : env.getProtocol() + "://" + env.getUri();
        }
    }

    @Nullable
    public ApiConfiguration getApiConfig() {
        return apiInfo;
    }

    public void setCountry(CountrySettings country) {
        this.mCountry = country;
    }

    /**
     * Static lookup, so every caller shares the single assigned instance.
     */
    @NonNull public static AppEnvironment getEnvironment() throws EnvironmentNotSetException {
        if(AppEnvironment.environment == null) {
            throw new EnvironmentNotSetException("exception is not set. Did you not forget to initialize it in Application onCreate?");
        }
        return AppEnvironment.environment;
    }

    /**
     * Never throws: an unset environment is reported as UNDEFINED.
     */
    @NonNull public static CountrySettings getEnvironmentCountry() {
        try {
            return getEnvironment().getCountry();
        } catch (EnvironmentNotSetException e) {
            return CountrySettings.UNDEFINED;
        }
    }

    public interface ApiConfiguration {
        String getProtocol();
        String getEnv();
        String getUri();
    }

    public static class AppEnvironmentException extends BaseException {

        public AppEnvironmentException(String detailMessage) {
            super(detailMessage);
        }
    }
}
