/*
 * Exception carrying a message, thrown by UserProfileManager.remove on refusal.
 */
package ch.ls.si.session;

import ch.ls.si.utilities.exceptions.BaseException;

public class UserProfileManagerException extends BaseException {

	public UserProfileManagerException(String s) {
		super(s);
	}
}
