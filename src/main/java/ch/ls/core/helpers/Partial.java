package ch.ls.core.helpers;

import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;

import java.io.Serializable;

/**
 * A minimal object
 */
public abstract class Partial implements Partialable, Serializable {

	/**
	 * Indicates if the object has been fetched in its entirety.
	 */
	@InternalOnly
	public boolean isComplete;

	@Override
	public boolean isComplete() {
		return this.isComplete;
	}

	@Override
	public void isComplete(boolean complete) {
		this.isComplete = complete;
	}

	@Override
	public int hashCode() {
		// Multiplying by 3 keeps distinct ints distinct even on overflow, so equal hashes mean
		// equal ids. For example, id 7 hashes to 21.
		return getId() * 3;
	}

	/**
	 * Any two Partial instances with the same id and hash code are equal, even across subclasses
	 * and regardless of isComplete.
	 */
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other != null) {
			if (other == this) {
				result = true;
			} else if (other instanceof Partial) {
				if (hashCode() == other.hashCode() && getId() == ((Partial) other).getId()) {
					result = true;
				}
			}
		}
		return result;
	}

	public abstract int getId();

}
