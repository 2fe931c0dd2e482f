package ch.ls.si.push;

import ch.ls.si.utilities.exceptions.BaseException;

/**
 * Exception related to the handling of OneSignal push notifications.
 */
public class OneSignalException extends BaseException
{
	/**
	 * The handler's messages include the payload that could not be turned into a fragment.
	 */
	public OneSignalException(final String message)
	{
		super(message);
	}
}
