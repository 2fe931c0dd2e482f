/*
 * DocumentStatus with a reload-list flag that is read and set through two shouldReloadList
 * overloads.
 */
package ch.ls.core.model.helpers;

public interface TabEnabled extends DocumentStatus {
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean shouldReloadList();

	@SuppressWarnings("SameParameterValue")
	public void shouldReloadList(boolean tf);
}
