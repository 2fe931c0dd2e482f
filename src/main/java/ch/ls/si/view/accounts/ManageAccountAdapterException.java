/*
 * Signals that ManageAccountAdapter.Builder.build ran without a context.
 */
package ch.ls.si.view.accounts;

import ch.ls.si.utilities.exceptions.BaseException;

public class ManageAccountAdapterException extends BaseException {
    public ManageAccountAdapterException(String message) {
        super(message);
    }
}
