/*
 * Screen hooks for logging out and for toasting a string resource id.
 */
package ch.ls.core.api;

import ch.ls.core.helpers.ContextEnabled;

public interface ActivityCallback extends ContextEnabled {
    void logout();

    void showToast(int title);
}
