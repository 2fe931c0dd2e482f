/*
 * Languages offered in the UI, keyed by lowercase ISO code; fromKey returns null for an unknown
 * key, while getDefault gives GERMAN.
 */
package ch.ls.core.model;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;

public enum Language {

    GERMAN("de", R.string.german),
    ENGLISH("en", R.string.english),
    FRENCH("fr", R.string.french),
    ITALIAN("it", R.string.italian);

    private final String key;
    private int title;

    Language(String shortName, int fullname) {
        key = shortName;
        title = fullname;
    }

    public String getTitle(Context context) {
        return context.getResources().getString(title);
    }

    public static Language fromKey(String key) {
        for (Language s : values()) {
            if (s.key.equals(key)) return s;
        }
        return null;
    }

    public static Language getDefault() {
        return GERMAN;
    }

    @NonNull
    public String key() {
        return key;
    }

    /**
     * Returns a new array of the two languages on each call, so a caller can change it without
     * affecting other callers.
     */
    public static Language[] getApiSupported() {
        return new Language[]{GERMAN, ENGLISH};
    }

}
