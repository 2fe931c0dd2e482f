package ch.ls.core.helpers;

import java.io.Serializable;

/**
 * Represents a Object which can be identified by an id.
 */
public interface IdEnabled extends Serializable {

	/**
	 * Implementers must also be serializable through this interface.
	 */
	public int getId();

}
