/*
 * Checked exception that stores its own message; getExceptionFatal returns false unless a subclass
 * overrides it.
 */
package ch.ls.si.utilities.exceptions;

public class BaseException extends Throwable {
	private final String mMessage;

	public BaseException(String message) {
		mMessage = message;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}

	public boolean getExceptionFatal() {
		return false;
	}
}
