/*
 * Checked BaseException subtype that forwards its message; getExceptionFatal is inherited as
 * false.
 */
package ch.ls.si.utilities.exceptions;

public class StatusNotSetException extends BaseException {
	public StatusNotSetException(String message) {
		super(message);
	}
}
