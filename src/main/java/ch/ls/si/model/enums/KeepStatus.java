/*
 * Chooses whether a status changes automatically (code 0) or not (code 1) and resolves the
 * matching localized title.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public  enum KeepStatus implements Serializable {

	AUTOMATICALLY_CHANGE_STATUS(0, R.string.automatically_change_status),
	DONT_AUTOMATICALLY_CHANGE_STATUS(1, R.string.dont_automatically_change_status);

	private int id;
	private int title;

	KeepStatus(int id, int title) {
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
	 * Codes other than 0 and 1 give null, so callers need their own fallback.
	 */
	public static KeepStatus fromKey(int key) {

		for (KeepStatus keyS : KeepStatus.values()) {
			if (keyS.getId() == key) {
				return keyS;
			}
		}
		return null;
	}
}
