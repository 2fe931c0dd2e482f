package ch.ls.si.config;

import java.util.Locale;

/**
 * Locales the app offers beyond Locale's own constants.
 */
public class SILocale {
    public static final Locale SWITZERLAND = new Locale("de", "CH");
}
