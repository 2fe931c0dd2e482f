/*
 * Empty marker interface that adds no methods to an implementing type.
 */
package ch.ls.core.model.helpers;

public interface ActionBarItemAble {
}
