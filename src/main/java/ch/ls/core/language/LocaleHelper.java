/*
 * Keeps the app's chosen locale in the default shared preferences as Gson JSON and applies it to
 * both the JVM default locale and the given context's resources. onCreate reads the stored locale,
 * falling back to a supplied or system default, then hands it to setLocale, which stores it again
 * and pushes it into the resource configuration, so every onCreate call also writes the
 * preference. The one-argument onCreate turns any language other than en, de, fr or it into
 * German.
 */
package ch.ls.core.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Locale;

public class LocaleHelper {
    private static final String SELECTED_LOCALE = "SELECTED_LOCALE";

    public static void onCreate(Context context) {
        Locale defaultLang = Locale.getDefault();
        Locale lang = getPersistedData(context, defaultLang);
        // Locale.getLanguage returns the lowercase language code, so a saved or system locale of
        // es_ES fails all four checks and becomes Locale.GERMAN, while fr_CH passes unchanged.
        if (lang != null && !lang.getLanguage().equals("en") && !lang.getLanguage().equals("de") && !lang.getLanguage().equals("fr") && !lang.getLanguage().equals("it")) {
            lang = Locale.GERMAN;
        }
        setLocale(context, lang);
    }

    public static void onCreate(Context context, Locale defaultLanguage) {
        Locale lang = getPersistedData(context, defaultLanguage);
        setLocale(context, lang);
    }

    public static Locale getLanguage(Context context) {
        return getPersistedData(context, Locale.getDefault());
    }

    public static void setLocale(Context context, Locale language) {
        persist(context, language);
        updateResources(context, language);
    }

    private static Locale getPersistedData(Context context, Locale defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String locale = preferences.getString(SELECTED_LOCALE, null);
        return locale != null ? new Gson().fromJson(locale, Locale.class) : defaultLanguage;
    }

    private static void persist(Context context, Locale language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LOCALE, new Gson().toJson(language));
        editor.apply();
    }

    private static void updateResources(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
