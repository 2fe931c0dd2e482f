/*
 * Holds three optional strings: title, introduction and conditions. Each getter returns its field
 * as is, so any of them may yield null and callers must check before use.
 */
package ch.ls.si.model.service.recurring.response_piece;

import android.support.annotation.Nullable;

public class ResponsePieceText {
	@Nullable
	private String conditions;
	@Nullable
	private String introduction;
	@Nullable
	private String title;

	public ResponsePieceText() {
	}

	@Nullable
	public String getTitle() {
		return this.title;
	}

	@Nullable
	public String getIntroduction() {
		return this.introduction;
	}

	@Nullable
	public String getConditions() {
		return this.conditions;
	}
}
