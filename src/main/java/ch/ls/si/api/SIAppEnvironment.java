/*
 * Provides the app's AppEnvironment; initialize builds one and stores it in the shared environment
 * field, replacing any earlier one on each call.
 */
package ch.ls.si.api;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.ls.ProjectConfiguration;
import ch.ls.core.config.AppEnvironment;

/**
 * The app's environment: its API is the HTTPS server that the BASE_URL meta-data names.
 */
public class SIAppEnvironment extends AppEnvironment {

    private SIAppEnvironment(@NonNull Context context) {
        super(context);
        setApiInfo(new ApiConfiguration() {
            @Override
            public String getProtocol() {
                return "https";
            }

            @Override
            public String getEnv() {
                return "";
            }

            @Override
            public String getUri() {
                // BASE_URL is read on every call rather than once, and the cast fails if the
                // meta-data value is not a String.
                return (String) ProjectConfiguration.get("BASE_URL");
            }
        });
    }

    public static void initialize(@NonNull Context context) {
        environment = new SIAppEnvironment(context);
    }
}
