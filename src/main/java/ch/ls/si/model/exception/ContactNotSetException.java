/*
 * Another BaseException subtype, whose single constructor passes the message through unchanged.
 */
package ch.ls.si.model.exception;

import ch.ls.si.utilities.exceptions.BaseException;

public class ContactNotSetException extends BaseException {

    public ContactNotSetException(String message) {
        super(message);
    }
}
