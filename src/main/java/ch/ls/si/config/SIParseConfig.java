package ch.ls.si.config;

import ch.ls.ProjectConfiguration;

/**
 * The Parse application this app registers its installation with.
 */
public class SIParseConfig {

    public static Config getConfig() {
        return new Config((String) ProjectConfiguration.get("APPLICATION_ID"), "");
    }

    public static class Config {
        private final String applicationId;
        private final String clientKey;

        Config(String applicationId, String clientKey) {
            this.applicationId = applicationId;
            this.clientKey = clientKey;
        }

        public String applicationId() {
            return applicationId;
        }

        public String clientKey() {
            return clientKey;
        }
    }
}
