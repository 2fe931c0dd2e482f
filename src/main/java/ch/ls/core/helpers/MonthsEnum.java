/*
 * Maps the twelve months to a 1-based id and to abbreviated and full string resources, in calendar
 * order.
 */
package ch.ls.core.helpers;

import android.content.Context;
import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;

public enum MonthsEnum {
	JAN(1, R.string.january_abbr, R.string.january),
	FEB(2, R.string.february_abbrev, R.string.february),
	MAR(3, R.string.march_abbrev, R.string.march),
	APR(4, R.string.april_abbrev, R.string.april),
	MAY(5, R.string.may_abbrev, R.string.may),
	JUN(6, R.string.june_abbrev, R.string.june),
	JUL(7, R.string.july_abbrev, R.string.july),
	AUG(8, R.string.august_abbrev, R.string.august),
	SEP(9, R.string.september_abbrev, R.string.september),
	OCT(10, R.string.october_abbrev, R.string.october),
	NOV(11, R.string.november_abbrev, R.string.november),
	DEC(12, R.string.december_abbrev, R.string.december);

	private final int id;
	private final int abbrev;
	private final int name;

	private MonthsEnum(int id, @StringRes int abbrev, @StringRes int name) {
		this.id = id;
		this.abbrev = abbrev;
		this.name = name;
	}

	/**
	 * Returns the abbreviations in declaration order, so index 0 holds January's and index 11
	 * holds December's.
	 */
	public static String[] shortNames(Context ctx) {
		MonthsEnum[] vals = MonthsEnum.values();
		String[] strings = new String[vals.length];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = ctx.getString(vals[i].abbrev);
		}
		return strings;
	}

	public int id() {
		return id;
	}

	@StringRes
	public int fullName() {
		return name;
	}

	@StringRes
	public int abbrev() {
		return abbrev;
	}

	/**
	 * Indexes values() by position, so month is zero-based, unlike id(). For example, fullName(0)
	 * returns January's resource, and fullName(12) throws ArrayIndexOutOfBoundsException.
	 */
	public static int fullName(int month) {
		return MonthsEnum.values()[month].fullName();
	}
}
