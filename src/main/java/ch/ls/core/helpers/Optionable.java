package ch.ls.core.helpers;

/**
 * Representing a type which can be used with @OptionsFragment
 */
public interface Optionable {

	/**
	 * Text that labels this option when it is listed.
	 */
	public String getTitle();
}
