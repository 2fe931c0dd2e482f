/*
 * Checked exception thrown by RequestHandler's get and post when the endpoint or tag is null.
 */
package ch.ls.core.request_handler;

public class WrongArgumentException extends Exception {
    public WrongArgumentException(String message) {
        super(message);
    }
}
