/*
 * Defines six display kinds, each with a numeric code and a string resource. Titles are offered
 * both as resource ids through TitleAble and as resolved strings in declaration order.
 */
package ch.ls.si.model.enums;

import android.content.Context;
import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.TitleAble;

import java.io.Serializable;

public enum DisplayType implements Serializable, TitleAble {

	/**
	 * Codes are not sequential: 1 is unused and FROM_CATALOG (6) is declared second, so positions
	 * in getValuesAsStringArray differ from codes.
	 */
	EMPTY(0,R.string.empty_position),

	FROM_CATALOG(6, R.string.from_catalog),

	TEXTPOSITION(2, R.string.empty_textposition),

	PAGEBREAK(3, R.string.pagebreak),

	HEADER(4, R.string.new_header),

	SUBTOTAL(5, R.string.subtotal);

	private final int id;

	@StringRes
	private final int title;

	DisplayType(int id, @StringRes int title) {

		this.id = id;
		this.title = title;
	}

	@Override
	@StringRes
	public int getTitle() {
		return title;
	}

	/**
	 * Unknown codes fall back to EMPTY; the unused code 1, for example, gives EMPTY.
	 */
	public static DisplayType fromKey(int key) {
		for (DisplayType val : DisplayType.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return getDefault();
	}


	public static DisplayType getDefault() {
		return EMPTY;
	}

	public int id() {
		return id;
	}

	/**
	 * The array follows declaration order, so index 1 holds the FROM_CATALOG title. Map a chosen
	 * index back with values()[i], not fromKey(i).
	 */
	public static String[] getValuesAsStringArray(Context ctx) {

		DisplayType[] values = DisplayType.values();
		String[] statuses = new String[values.length];

		for (int i = 0; i < values.length; i++) {
			statuses[i] = values[i].title(ctx);
		}
		return statuses;
	}

	private String title(Context ctx) {
		return ctx.getString(title);
	}
}
