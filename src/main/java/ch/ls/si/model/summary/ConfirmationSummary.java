/*
 * Turns a parsed summary name into one of three confirmation statuses and exposes that status as a
 * localized title and an icon. afterParse looks the name up against each constant's key and leaves
 * the status null when nothing matches. In that case getStatus throws, and getDisplayName and
 * getIcon fall back to an empty string and an empty DrawableContainer.
 */
package ch.ls.si.model.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import ch.dorroria.basecore.R;
import ch.ls.si.model.Confirmation;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.utilities.exceptions.BaseException;

import java.io.Serializable;

public final class ConfirmationSummary extends Summary {
	public ConfirmationSummary.Status status;

	public enum Status implements Serializable, WrapperStatus {
		SENT_OPEN("open", R.string.sent_open, R.drawable.ic_document_open),
		DRAFT("draft", R.string.draft, R.drawable.ic_document_draft),
		BILLED("billed", R.string.billed, R.drawable.ic_document_paid);
		private final String key;
		@StringRes
		private final int title;
		@DrawableRes
		private final int icon;

		Status(String key, @StringRes int title, @DrawableRes int icon) {
			this.key = key;
			this.title = title;
			this.icon = icon;
		}

		/**
		 * The match is exact and case-sensitive, so "Open" yields null; a null key also yields
		 * null.
		 */
		public static Status fromName(String key) {
			if (key == null)
				return null;
			for (Status status : Status.values()) {
				if (status.key.equals(key)) {
					return status;
				}
			}
			return null;
		}

		@StringRes
		public int getTitle() {
			return this.title;
		}

		@Override
		public Confirmation.Status getCorrespondingStatus() {
			// DRAFT and BILLED map by name, while SENT_OPEN and any other value fall through to
			// SENT_OPEN.
			switch (this) {
				case BILLED:
					return Confirmation.Status.BILLED;
				case DRAFT:
					return Confirmation.Status.DRAFT;
				default:
				case SENT_OPEN:
					return Confirmation.Status.SENT_OPEN;
			}
		}

		public Drawable getIcon(Context context) {
			return ContextCompat.getDrawable(context, this.icon);
		}
	}

	@Override
	public String getDisplayName(Context context) {
		try {
			// A null context gives an empty string before the status is even checked.
			return context == null ? "" : context.getString(this.getStatus().getTitle());
		} catch (ConfirmationSummaryException e) {
			return "";
		}
	}

	@Override
	@NonNull
	public Drawable getIcon(Context context) {
		try {
			return this.getStatus().getIcon(context);
		} catch (ConfirmationSummaryException e) {
			return new DrawableContainer();
		}
	}

	public void afterParse() {
		// Reads the name field directly, so a null name leaves the status null rather than
		// matching anything.
		this.status = Status.fromName(this.name);
	}

	public ConfirmationSummary.Status getStatus() throws ConfirmationSummaryException {
		if (this.status == null)
			throw new ConfirmationSummaryException("status is not set");
		return this.status;
	}

	public class ConfirmationSummaryException extends BaseException {
		public ConfirmationSummaryException(String message) {
			super(message);
		}
	}
}
