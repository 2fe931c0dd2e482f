package ch.ls.si.config;

/**
 * Credentials that the login screen is filled with, chosen by the LOGIN_CREDENTIALS meta-data.
 */
public enum SILoginCredentials {
    NONE(0, "", "");

    private final int key;
    private final String email;
    private final String password;

    SILoginCredentials(int key, String email, String password) {
        this.key = key;
        this.email = email;
        this.password = password;
    }

    /**
     * Any key without credentials gives NONE.
     */
    public static SILoginCredentials fromKey(int key) {
        for (SILoginCredentials credentials : values())
            if (credentials.key == key)
                return credentials;
        return NONE;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
