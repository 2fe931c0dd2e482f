/*
 * Serializable type for post configuration that exposes an int id.
 */
package ch.ls.core.model.helpers;

import java.io.Serializable;

public interface PostConfigable extends Serializable {

  int getId();
}
