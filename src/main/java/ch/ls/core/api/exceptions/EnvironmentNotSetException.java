/*
 * Raised when the shared app environment is read before it has been assigned.
 */
package ch.ls.core.api.exceptions;

import ch.ls.si.utilities.exceptions.BaseException;

public class EnvironmentNotSetException extends BaseException {
    public EnvironmentNotSetException(String detailMessage) {
        super(detailMessage);
    }
}
