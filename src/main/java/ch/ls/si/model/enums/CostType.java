/*
 * Maps 0 and 1 to net and gross cost types with their string-resource titles.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum CostType implements Serializable {

	NET(0, R.string.net),
	GROSS(1, R.string.gross);

	private int id;
	private int title;

	private CostType(int key, int title) {
		this.id = key;
		this.title = title;
	}


	public static CostType getDefault() {
		return NET;
	}

	public int id() {
		return id;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}

	/**
	 * Unlike the NET default, an unknown code returns null, so callers must check the result;
	 * fromKey(2) is null.
	 */
	public static CostType fromKey(int key) {
		for (CostType val : CostType.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return null;
	}
}
