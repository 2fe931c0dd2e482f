/*
 * Maps the integer codes 0 and 1 to deactivated and activated states and resolves their display
 * titles from Android string resources.
 */
package ch.ls.si.model.enums;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum AcceptOnline implements Serializable {

	DEACTIVATED(0, R.string.deactivated),
	ACTIVATED(1, R.string.activated);

	private int id;
	private int title;

	AcceptOnline(int id, int title) {
		this.id = id;
		this.title = title;
	}

	public int id() {
		return id;
	}

	/**
	 * Scans values() in order; any code other than 0 or 1 falls back to DEACTIVATED instead of
	 * null, so fromKey(5) returns DEACTIVATED.
	 */
	public static AcceptOnline fromKey(int key) {
		for (AcceptOnline val : AcceptOnline.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return getDefault();

	}

	@NonNull
	public static AcceptOnline getDefault() {
		return DEACTIVATED;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}


	/**
	 * Returns the same code as id().
	 */
	public int getId() {
		return id;
	}
}
