/*
 * Exception subtype that adds nothing to BaseException beyond forwarding the given message.
 */
package ch.ls.si.model.exception;

import ch.ls.si.utilities.exceptions.BaseException;

public class AddressNotSetException extends BaseException {

    public AddressNotSetException(String message) {
        super(message);
    }

}
