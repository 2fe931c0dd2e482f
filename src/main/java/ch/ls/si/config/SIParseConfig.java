/*
 * getConfig builds a new Config from project meta-data on every call; Config itself only holds the
 * three values.
 */
package ch.ls.si.config;

import ch.ls.ProjectConfiguration;

/**
 * The Parse application this app registers its installation with, on the API's host.
 */
public class SIParseConfig {

    public static Config getConfig() {
        // The server address is BASE_URL with an https scheme in front and /parse/ after it,
        // ending in a slash; APPLICATION_ID must be a String or the cast fails.
        return new Config((String) ProjectConfiguration.get("APPLICATION_ID"), "",
                "https://" + ProjectConfiguration.get("BASE_URL") + "/parse/");
    }

    public static class Config {
        private final String applicationId;
        private final String clientKey;
        private final String server;

        /**
         * Package-private, so code outside this package gets instances only through getConfig.
         */
        Config(String applicationId, String clientKey, String server) {
            this.applicationId = applicationId;
            this.clientKey = clientKey;
            this.server = server;
        }

        public String applicationId() {
            return applicationId;
        }

        public String clientKey() {
            return clientKey;
        }

        public String server() {
            return server;
        }
    }
}
