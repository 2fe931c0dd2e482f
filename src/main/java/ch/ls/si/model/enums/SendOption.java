/*
 * Offers post and email as send choices with no numeric code, so a choice is identified only by
 * the constant itself or its position.
 */
package ch.ls.si.model.enums;

import android.content.Context;
import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.TitleAble;

import java.io.Serializable;

public enum SendOption implements Serializable, TitleAble {
	VIA_POST(R.string.via_post),
	VIA_EMAIL(R.string.via_email);

	@StringRes
	private final int title;

	private SendOption(@StringRes int title) {
		this.title = title;
	}

	/**
	 * Resolves titles in declaration order, so index 0 is post and index 1 is email. A selected
	 * index maps back through values()[index].
	 */
	public static String[] valuesAsStringArray(Context ctx) {
		SendOption[] vals = values();
		String[] titles = new String[vals.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ctx.getString(vals[i].title);
		}
		return titles;
	}

	@Override
	@StringRes
	public int getTitle() {
		return title;
	}
}
