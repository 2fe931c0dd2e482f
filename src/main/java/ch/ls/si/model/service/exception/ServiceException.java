/*
 * Exception that only passes a detail message to the BaseException constructor.
 */
package ch.ls.si.model.service.exception;

import ch.ls.si.utilities.exceptions.BaseException;

public class ServiceException extends BaseException {
    public ServiceException(String detailMessage) {
        super(detailMessage);
    }
}
