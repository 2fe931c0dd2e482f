/*
 * BaseException subtype adding nothing beyond its message; it is always reported as non-fatal.
 */
package ch.ls.si.utilities.exceptions;

public class TypeNotSetException extends BaseException {
	public TypeNotSetException(String message) {
		super(message);
	}
}
