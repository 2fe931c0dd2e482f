/*
 * Maps a parsed summary name to one of five offer statuses and renders it as a localized title and
 * icon. afterParse leaves the status null for a null or unknown name; getStatus then throws, and
 * the display methods fall back to an empty string and an empty DrawableContainer. Four constants
 * point at drawable resources, while BILLED points at a theme attribute, so getIcon takes a
 * separate path for it.
 */
package ch.ls.si.model.summary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import ch.dorroria.basecore.R;
import ch.ls.si.model.Offer;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.utilities.exceptions.BaseException;

import java.io.Serializable;

public final class OfferSummary extends Summary {
	public Status status;

	public enum Status implements Serializable, WrapperStatus {
		SENT_OPEN("open", R.string.sent_open, R.drawable.ic_document_open),
		ACCEPTED("accepted", R.string.accepted, R.drawable.ic_document_paid),
		DRAFT("draft", R.string.draft, R.drawable.ic_document_draft),
		BILLED("billed", R.string.billed, R.attr.ic_offers_receivables),
		DECLINED("declined", R.string.declined, R.drawable.ic_delete);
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
		 * The key match is exact and case-sensitive, and no match returns null rather than
		 * throwing.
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
		public Offer.Status getCorrespondingStatus() {
			// DRAFT reaches the default branch, and every other constant maps to the Offer status
			// of the same name.
			switch (this) {
				case SENT_OPEN:
					return Offer.Status.SENT_OPEN;
				case DECLINED:
					return Offer.Status.DECLINED;
				case BILLED:
					return Offer.Status.BILLED;
				case ACCEPTED:
					return Offer.Status.ACCEPTED;
				default:
					return Offer.Status.DRAFT;
			}
		}

		public Drawable getIcon(Context context) {
			if (this == Status.BILLED) {
				// BILLED holds a theme attribute, resolve it against the current theme
				int[] attrs = new int[]{this.icon};
				// Index 0 of the TypedArray is the single attribute requested. If the theme does
				// not define that attribute, getDrawable returns null and so does this method.
				TypedArray ta = context.obtainStyledAttributes(attrs);
				Drawable drawable = ta.getDrawable(0);
				// recycle must come after getDrawable, because the TypedArray cannot be read once
				// it is recycled.
				ta.recycle();
				return drawable;
			}
			return ContextCompat.getDrawable(context, this.icon);
		}
	}

	@Override
	public String getDisplayName(Context context) {
		try {
			return context == null ? "" : context.getString(this.getStatus().getTitle());
		} catch (OfferSummaryException e) {
			return "";
		}
	}

	@Override
	@NonNull
	public Drawable getIcon(Context context) {
		try {
			return this.getStatus().getIcon(context);
		} catch (OfferSummaryException e) {
			return new DrawableContainer();
		}
	}

	public void afterParse() {
		this.status = Status.fromName(this.name);
	}

	public OfferSummary.Status getStatus() throws OfferSummaryException {
		if (this.status == null)
			throw new OfferSummaryException("status is not set");
		return this.status;
	}

	public class OfferSummaryException extends BaseException {
		public OfferSummaryException(String message) {
			super(message);
		}
	}
}
