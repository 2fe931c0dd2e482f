/*
 * Maps the codes 1 and 2 to male and female with localized titles.
 */
package ch.ls.si.model.enums;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;

public enum Gender implements Serializable {

	MALE(1, R.string.male),
	FEMALE(2, R.string.female);

	private final int id;
	private int title;

	private Gender(int id, int title) {

		this.id = id;
		this.title = title;
	}

	/**
	 * Gives the numeric code as text, so FEMALE prints as "2" rather than its constant name, which
	 * affects any string concatenation.
	 */
	@Override
	public String toString() {
		return id + "";
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}

	/**
	 * Returns null for any code except 1 or 2, including 0, because getDefault is not applied.
	 */
	public static Gender fromKey(int key) {
		for (Gender val : Gender.values()) {
			if (val.id == key) {
				return val;
			}
		}
		return null;
	}

	public static Gender getDefault() {

		return MALE;
	}

	public int id() {
		return id;
	}

	public int getId() {
		return id;
	}
}
