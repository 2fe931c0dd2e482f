/*
 * Distinguishes a percentage discount (code 0) from an absolute amount (code 1) and provides a
 * localized title and a row label for each.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum DiscountType implements Serializable {

	PERCENT(0, R.string.in_percent),
	VALUE(1, R.string.amount);

	private final int id;
	private int title;

	private DiscountType(int id, int title) {
		this.id = id;
		this.title = title;
	}


	/**
	 * Returns null for codes other than 0 and 1, because getDefault is not used as a fallback.
	 */
	public static DiscountType fromKey(int key) {
		for (DiscountType val : DiscountType.values()) {
			if (val.id == key) {
				return val;
			}
		}
		return null;
	}

	public String title(Context ctx) {
		return ctx.getString(title);
	}

	public static DiscountType getDefault() {
		return PERCENT;
	}

	public int id() {
		return id;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}

	/**
	 * Appends a percent sign only for PERCENT, so "10" becomes "10 %". VALUE returns the text
	 * unchanged.
	 */
	public String getTitleRow(String title) {
		switch (this) {
			case PERCENT:
				return title + " %";

		}
		return title;
	}
}
