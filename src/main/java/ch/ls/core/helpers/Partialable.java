package ch.ls.core.helpers;

/**
 * Allows the distinction between instance using minimal objects or full ones
 */
public interface Partialable {

	boolean isComplete();

	/**
	 * Setter overload of isComplete().
	 */
	void isComplete(boolean complete);

}
