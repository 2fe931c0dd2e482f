/*
 * Logs the current call stack at debug level on demand, using a private exception type to capture
 * it.
 */
package ch.ls.si.utilities;

import android.util.Log;

public class DebugHandler
{
	public static class DebugException extends Exception
	{
		private static final long serialVersionUID = 6388166583553710012L;
		
		public DebugException() {}
		
		public DebugException(String message) {
			super(message);
		}
	}
	
	public static void printStack(String tag)
	{
		try
		{
			// Throwing and catching locally gives an exception whose stack trace records the
			// caller's path.
			throw new DebugException(tag);
		}
		catch (DebugException e)
		{
			Log.d(e.getMessage(), TAG, e);
		}
	}
	
	private static final String TAG = "[DEBUG]";
}
