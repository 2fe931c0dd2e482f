/*
 * Contract for permission types that expose only an int id.
 */
package ch.ls.core.model.helpers;

public interface PermissionTypeAble {
  int getId();
}
