/*
 * Maps a single-page flag to the codes 0 and 1 and converts it to and from a boolean, where true
 * means ADDITIONAL_PAGE.
 */
package ch.ls.si.model.enums;

import java.io.Serializable;

public enum SinglePage implements Serializable {
	SINGLE_PAGE(0),
	ADDITIONAL_PAGE(1);

	private int id;

	private SinglePage(int id) {
		this.id = id;
	}


	/**
	 * Unknown codes fall back to SINGLE_PAGE.
	 */
	public static SinglePage fromKey(int key) {
		for (SinglePage val : SinglePage.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return getDefault();
	}

	public static SinglePage getDefault() {
		return SINGLE_PAGE;
	}

	public int id() {
		return id;
	}

	/**
	 * True only for ADDITIONAL_PAGE, so fromBool(x.boolVal()) returns x for both constants.
	 */
	public boolean boolVal() {
		return this.id != SINGLE_PAGE.id;
	}

	public static SinglePage fromBool(boolean isChecked) {
		return isChecked? ADDITIONAL_PAGE: SINGLE_PAGE;
	}
}
