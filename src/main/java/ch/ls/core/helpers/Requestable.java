/*
 * Lets a caller show a toast message and invalidate its options menu.
 */
package ch.ls.core.helpers;

public interface Requestable {

	void showToast(String msg);
	
	/**
	 * Invalidate Menu
	 */
	void invalidateOptionsMenu();

}
