/*
 * Gives project, cost unit and client the codes 1, 2 and 4, with no lookup from a code back to a
 * constant.
 */
package ch.ls.si.model.enums;

import java.io.Serializable;

public enum AssignType implements Serializable {
	PROJECT(1),
	COSTUNIT(2),
	CLIENT(4);

	private int id;

	private AssignType(int key) {
		this.id = key;
	}

	public int id() {
		return id;
	}


}
