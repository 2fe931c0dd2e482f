/*
 * Address record with an id and a primary flag, each tagged with an annotation from the API
 * exclusion-strategy package, and with a shallow clone.
 */
package ch.ls.core.model;

import ch.ls.core.api.exclusion_stategy.annotation.EditOnly;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Partial;

public class LSAddress extends Partial implements Cloneable {

	@EditOnly
	private int id;

    @InternalOnly
	public boolean primary;

	/**
	 * Fields are copied by Object.clone; null comes back if cloning throws.
	 */
	public LSAddress clone() {
		LSAddress address = null;
		try {
			address = (LSAddress) super.clone();
		} catch (CloneNotSupportedException e) {
		} catch (Exception e) {
		}
		return address;
	}

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
