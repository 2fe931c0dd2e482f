/*
 * BaseException subtype with no extra state; it inherits the non-fatal flag and stored message.
 */
package ch.ls.si.utilities.exceptions;

public class WrongFragmentArgumentsException extends BaseException {
	public WrongFragmentArgumentsException(String message) {
		super(message);
	}
}
