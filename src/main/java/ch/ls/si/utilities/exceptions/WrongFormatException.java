/*
 * Checked BaseException subtype that only passes its message up; getExceptionFatal stays false.
 */
package ch.ls.si.utilities.exceptions;

public class WrongFormatException extends BaseException {
	public WrongFormatException(String message) {
		super(message);
	}
}
