/*
 * Turns a permissions JSON reply into a ResponsePermissions object with Gson and pushes it into
 * the running app. Gson handles the fields; the custom adapter only turns a bare string key into a
 * CountrySettings. apply() gives the whole response to the current user profile first. It then
 * stores the country from settings in the environment and, for German-language devices, picks a
 * locale that matches that country. The getters for permissions and features never return null, so
 * code reading the response after apply() can skip null checks.
 */
package ch.ls.si.model.service;

import android.support.annotation.Nullable;

import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.config.CountrySettings;
import ch.ls.core.language.LocaleHelper;
import ch.ls.si.api.SIAppEnvironment;
import ch.ls.si.api.SICountryService;
import ch.ls.si.config.Analytics;
import ch.ls.si.config.SILocale;
import ch.ls.si.controller.App;
import ch.ls.si.model.FeaturesPermissions;
import ch.ls.si.session.UserProfileManager;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Locale;

public class ResponsePermissions extends APIResponse {

    /**
     * Stays null when the JSON has no matching key; getPermissions() puts an empty SIPermissions
     * here on first read.
     */
    @Nullable
    private SIPermissions permissions;
    @Nullable
    private FeaturesPermissions features;
	@Nullable
	private PermissionSettings settings;

    /**
     * The profile update runs before the try block, so it stays done even when the environment
     * part fails.
     */
    public void apply() {
        UserProfileManager.getInstance().getCurrent().apply(this);

        try {
            if (settings != null) {
                // retrieve the country associated with the user,
                // and store in the environment.
                SIAppEnvironment.getEnvironment().setCountry(settings.getCountry());

                // for German speaking locales, pick the locale matching the country
                if (Locale.GERMAN.getLanguage().equals(Locale.getDefault().getLanguage())
                        || SILocale.SWITZERLAND.equals(Locale.getDefault())) {
                    // Example: with the default language German and a stored country whose code is
                    // "DE", the locale becomes Locale.GERMAN; code "CH" gives
                    // SILocale.SWITZERLAND; any other code leaves the locale unchanged.
                    switch (SICountryService.fromKey(AppEnvironment.getEnvironmentCountry().getKey()).getCode()) {
                        case "DE":
                            LocaleHelper.setLocale(App.getAppContext(), Locale.GERMAN);
                            break;
                        case "CH":
                            LocaleHelper.setLocale(App.getAppContext(), SILocale.SWITZERLAND);
                            break;
                    }
                }
            }
        } catch (EnvironmentNotSetException e) {
            // An unset environment is reported and swallowed, so apply() returns normally and the
            // caller never sees the exception.
            Analytics.reportException(e);
        }
    }


    /**
     * Accepts only a JSON primitive such as a string key, resolved through
     * CountrySettings.fromKey; an object or array gives a null country and raises no error.
     */
    public static void registerTypeAdapter(GsonBuilder gson) {
        gson.registerTypeAdapter(CountrySettings.class, new JsonDeserializer<CountrySettings>() {
            @Override
            public CountrySettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                CountrySettings ret = null;
                if (json.isJsonPrimitive()) {
                    ret = CountrySettings.fromKey(json.getAsString());
                }
                return ret;
            }
        });
    }

    /**
     * Builds a fresh Gson with the country adapter on each call; the result can be null, so
     * callers check it before calling apply().
     */
    public static ResponsePermissions fromJson(String json) {
        GsonBuilder gson = new GsonBuilder();

        registerTypeAdapter(gson);

        return gson.create().fromJson(json, ResponsePermissions.class);
    }

    public void setPermissions(@android.support.annotation.Nullable SIPermissions permissions) {
        this.permissions = permissions;
    }

    public void setFeatures(@android.support.annotation.Nullable FeaturesPermissions features) {
        this.features = features;
    }

	@Nullable
	public PermissionSettings getSettings() {
		return settings;
	}

	public void setSettings(@Nullable PermissionSettings settings) {
		this.settings = settings;
	}

	/**
	 * Reading has a side effect: a null field is swapped for a new empty instance that stays
	 * stored. After setPermissions(null), the next read creates a fresh one again.
	 */
	public SIPermissions getPermissions() {
        if (permissions == null) {
            permissions = new SIPermissions();
        }
        return permissions;
    }

    public FeaturesPermissions getFeatures() {
        if (features == null) {
            features = new FeaturesPermissions();
        }
        return features;
    }

    /**
     * Gson fills country through the adapter from registerTypeAdapter; without it, a plain string
     * country key would not become a CountrySettings.
     */
    private class PermissionSettings implements Serializable {
        private CountrySettings country;

        public CountrySettings getCountry() {
            return country;
        }

        public void setCountry(CountrySettings country) {
            this.country = country;
        }

        public PermissionSettings() {
        }
    }
}
