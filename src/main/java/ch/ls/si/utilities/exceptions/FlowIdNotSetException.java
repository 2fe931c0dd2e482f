/*
 * Checked BaseException subtype that only passes its message up; getExceptionFatal stays false.
 */
package ch.ls.si.utilities.exceptions;

public class FlowIdNotSetException extends BaseException {
	public FlowIdNotSetException(String message) {
		super(message);
	}
}
