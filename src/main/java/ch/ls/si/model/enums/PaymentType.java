/*
 * Maps the codes 1 to 4 to payment, cash discount, routing difference and write-off with localized
 * titles.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum PaymentType implements Serializable {

	PAYMENT(1, R.string.payment),
	CASH_DISCOUNT(2, R.string.cash_discount),
	ROUTING_DIFFERENCE(3, R.string.routing_difference),
	WRITE_OFF(4, R.string.write_off);

	private int id;
	private int title;

	private PaymentType(int id, int title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle(Context ctx) {

		String txt = ctx.getString(title);
		return txt;
	}

	/**
	 * Codes start at 1, so 0 is not valid and returns null, as does anything above 4.
	 */
	public static PaymentType fromKey(int key) {

		for (PaymentType keyS : PaymentType.values()) {
			if (keyS.getId() == key) {
				return keyS;
			}
		}
		return null;
	}
}
