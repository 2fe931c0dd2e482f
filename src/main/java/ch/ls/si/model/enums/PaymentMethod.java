/*
 * Maps the codes 0 to 3 to bank transfer, cash, PayPal and credit card, each with a localized
 * title.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum PaymentMethod implements Serializable {

	BANK_TRANSFER(0, R.string.bank_transfer),
	CASH(1, R.string.cash),
	PAYPAL(2, R.string.paypal),
	CREDIT_CARD(3, R.string.credit_card);

	private int id;
	private int title;

	private PaymentMethod(int id, int title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle(Context ctx) {

		String out = ctx.getString(title);
		return out;
	}

	public int getId() {
		return id;
	}

	/**
	 * Scans all four constants; codes outside 0 to 3 return null rather than a default.
	 */
	public static PaymentMethod fromKey(int key) {

		for (PaymentMethod keyS : PaymentMethod.values()) {
			if (keyS.getId() == key) {
				return keyS;
			}
		}
		return null;
	}
}
