/*
 * Selects between not printing and generating and printing (codes 0 and 1), each with a localized
 * title.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum PayPal implements Serializable {
	DO_NOT_PRINT(0,R.string.do_not_print),
	GENERATE_AND_PRINT(1, R.string.generate_and_print);

	private int id;
	private int title;

	private PayPal(int id, int title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Any other code falls back to DO_NOT_PRINT through getDefault, so the lookup never yields
	 * null.
	 */
	public static PayPal fromKey(int key) {
		for (PayPal val : PayPal.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return getDefault();
	}

	public static PayPal getDefault() {
		return DO_NOT_PRINT;
	}

	public int id() {
		return id;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}
}
