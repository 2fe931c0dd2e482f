package ch.ls.si.config;

/**
 * The analytics setups that the ANALYTICS_CONFIG meta-data chooses from by key.
 */
public enum GoogleAnalyticsConfiguration {
    NONE(0);

    private final int key;

    GoogleAnalyticsConfiguration(int key) {
        this.key = key;
    }

    /**
     * Any key without a setup gives NONE.
     */
    public static GoogleAnalyticsConfiguration fromKey(int key) {
        for (GoogleAnalyticsConfiguration configuration : values())
            if (configuration.key == key)
                return configuration;
        return NONE;
    }
}
