/*
 * Checked Throwable outside the BaseException tree, so it has no getExceptionFatal; getMessage
 * returns the stored text.
 */
package ch.ls.si.utilities.exceptions;

public class ScreenNotReadyException extends Throwable {
	private final String mMessage;

	public ScreenNotReadyException(String message) {
		mMessage = message;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}
}
