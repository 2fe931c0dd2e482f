/*
 * Ties permission areas to numeric ids through the PermissionTypeAble interface.
 */
package ch.ls.si.model.enums;

import ch.ls.core.model.helpers.PermissionTypeAble;

import java.io.Serializable;

public enum PermissionType implements PermissionTypeAble, Serializable {

	INVOICE(1),
	OFFER(2),
	RECEIPT(3),
	CONFIRMATION(4),
	CLIENT_INVOICING(5),
	CATALOG(6),
	PROJECTS(7),
	COSTUNITS(8),
	CLIENT_REPORT(9),

	/**
	 * The ids jump from 9 to 18, so codes 10 to 17 match no constant here.
	 */
	REPORTS(18),
	COSTS(19);

	private final int id;

	private PermissionType(int id) {
		this.id= id;
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Returns the interface type, and null for any id not declared, such as 12.
	 */
	public static PermissionTypeAble fromInt(int asInt) {

		for(PermissionType perm : PermissionType.values()) {
			if(perm.getId()== asInt) {
				return perm;
			}
		}
		return null;
	}
}
