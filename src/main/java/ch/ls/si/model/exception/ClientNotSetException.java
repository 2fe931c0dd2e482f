/*
 * Exception type whose only constructor hands the message to BaseException.
 */
package ch.ls.si.model.exception;

import ch.ls.si.utilities.exceptions.BaseException;

public class ClientNotSetException extends BaseException {

    public ClientNotSetException(String message) {
        super(message);
    }
}
