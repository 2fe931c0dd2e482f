/*
 * Maps the codes 0 and 1 to no and yes with localized titles.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum DebitDirect implements Serializable {

	NO(0, R.string.no),
	YES(1, R.string.yes);

	private int id;
	private int title;

	private DebitDirect(int id, int title) {
		this.id = id;
		this.title = title;
	}


	public static DebitDirect getDefault() {
		return NO;
	}

	/**
	 * Unknown codes fall back to NO through getDefault, so the result is never null.
	 */
	public static DebitDirect fromKey(int key) {
		for (DebitDirect val : DebitDirect.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return getDefault();
	}

	public int id() {
		return id;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}
}
