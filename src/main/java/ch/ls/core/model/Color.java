/*
 * Maps the two print colour modes to stable integer ids and string resources; fromKey turns a
 * stored id back into a constant and yields COLOR for any id other than 0 or 1.
 */
package ch.ls.core.model;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum Color implements Serializable {
	BLACK_WHITE(0, R.string.black_and_white), COLOR(1, R.string.color);

	private int id;
	private int title;

	Color(int id, int title) {
		this.id = id;
		this.title = title;
	}

	public static Color getDefault() {
		return Color.COLOR;
	}

	public int id() {
		return id;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}

	public static Color fromKey(int key) {
		for (Color s : Color.values()) {
			if (s.id == key) return s;
		}
		return getDefault();
	}
}
