/*
 * Maps 0 and 1 to no and yes with localized titles, defaulting to NO.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

public enum  LSVPlus {
	NO(0, R.string.no),
	YES(1, R.string.yes);

	private int id;
	private int title;

	private LSVPlus(int id, int title) {
		this.id = id;
		this.title = title;
	}


	public static LSVPlus getDefault() {
		return NO;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}

	/**
	 * Unknown codes fall back to NO, so fromKey(-1) returns NO.
	 */
	public static LSVPlus fromKey(int key) {
		for (LSVPlus val : LSVPlus.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return getDefault();
	}

	public int id() {
		return id;
	}
}
