/*
 * Contract for objects that release resources via dispose.
 */
package emilsjolander.utils;

public interface IDisposable {
	public void dispose();
}
