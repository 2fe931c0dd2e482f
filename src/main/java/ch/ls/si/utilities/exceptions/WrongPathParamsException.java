/*
 * Checked BaseException subtype that forwards its message; getExceptionFatal is inherited as
 * false.
 */
package ch.ls.si.utilities.exceptions;

public class WrongPathParamsException extends BaseException {
	public WrongPathParamsException(String message) {
		super(message);
	}
}
