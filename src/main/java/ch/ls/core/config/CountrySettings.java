/*
 * Supported countries keyed by two-letter country code, with UNDEFINED and its empty key as the
 * fallback.
 */
package ch.ls.core.config;

public enum CountrySettings {
    SWITZERLAND("CH"),
    GERMANY("DE"),
    UNDEFINED(""),
    ;

    private String key;

    CountrySettings(String key) {
        this.key = key;
    }

    /**
     * Exact, case-sensitive match over all constants; unknown or null keys yield UNDEFINED, and ""
     * matches UNDEFINED itself.
     */
    public static CountrySettings fromKey(String key) {
        for(CountrySettings countrySettings : CountrySettings.values()) {
            if(countrySettings.getKey().equals(key)) {
                return countrySettings;
            }

        }
        return UNDEFINED;
    }

    public String getKey() {
        return key;
    }
}
